package com.baidu.mapapi.map;

import android.view.View;

/**
 * Stand-in for a Baidu map icon: keeps what it was made from, a view or a drawable resource.
 */
public class BitmapDescriptor {

    public final View view;
    public final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }
}
