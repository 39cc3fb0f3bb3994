package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start (a renderer, not rebuilt): keeps the context and the
 * coordinate type.
 */
public class SDKInitializer {

    public static Context context;
    public static CoordType coordType;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
