/*
 * Passes an activity's resume and pause straight to MobclickAgent analytics, keeping no state of
 * its own.
 */
package app.sdk.core.page;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports page resume and pause to analytics.
 */
public class PageLifecycle {

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
