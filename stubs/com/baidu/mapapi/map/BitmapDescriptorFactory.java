package com.baidu.mapapi.map;

import android.view.View;

/**
 * Stand-in for the Baidu map's icon factory.
 */
public class BitmapDescriptorFactory {

    /**
     * The real factory draws the view into a bitmap at once, but this one keeps the live view.
     */
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
