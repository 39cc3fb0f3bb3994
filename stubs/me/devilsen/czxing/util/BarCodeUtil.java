package me.devilsen.czxing.util;

import android.content.Context;

/**
 * Stand-in for the czxing helpers: the debug switch and dp to px.
 */
public class BarCodeUtil {

    public static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
