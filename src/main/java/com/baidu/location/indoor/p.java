package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * Timer task of {@link n}: runs one step-detection iteration, records the motion state in the
 * recent-activity window and reports steps while that window shows activity.
 */
class p extends TimerTask {

    private final n a;

    p(n tracker) {
        this.a = tracker;
    }

    @Override
    public void run() {
        n.n(a);
        double[] window = n.d(a);
        if (n.e(a) >= n.g(a)) {
            n.b(a, 0);
        }
        window[n.f(a)] = n.c(a);
        n.a(a, n.i(a));
    }
}
