package com.baidu.location.indoor.mapversion;

/**
 * Map-version orientation: whether it is available, its values and its reset.
 */
public class a_2 {

    private static double[] a;

    public static synchronized boolean b() {
        return a != null;
    }

    public static synchronized double[] c() {
        return a;
    }

    public static synchronized void a() {
        a = null;
    }
}
