package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

/**
 * Stand-in for the TLog service: writes its lines to android.util.Log once a level is set.
 */
public class TLogService {

    public static TLogLevel logLevel;

    public static void updateLogLevel(TLogLevel level) {
        logLevel = level;
    }

    public static void logi(String tag, String category, String msg) {
        if (logLevel != null) {
            Log.i(tag, category + ": " + msg);
        }
    }
}
