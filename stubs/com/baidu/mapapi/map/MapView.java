package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map view (a renderer, not rebuilt): an empty FrameLayout that holds the
 * map's state in its BaiduMap.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    public boolean zoomControlsShown = true;
    public boolean resumed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        map.clear();
    }
}
