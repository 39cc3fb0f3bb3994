package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for a marker on the Baidu map: its position and icon.
 */
public class Marker extends Overlay {

    public final LatLng position;
    public BitmapDescriptor icon;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        position = options.position;
        icon = options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
