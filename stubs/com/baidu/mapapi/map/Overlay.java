package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for an overlay on the Baidu map: its extra info and its removal.
 */
public class Overlay {

    private final BaiduMap map;
    private Bundle extraInfo;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
