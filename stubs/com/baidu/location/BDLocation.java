package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for a Baidu location fix, taken from an Android fix (no datum shift is applied). Its
 * type is 61 for a satellite fix, 161 for a network fix and 62 when no fix could be had.
 */
public class BDLocation {

    private final Location location;
    private final int locType;

    BDLocation(Location location, int locType) {
        this.location = location;
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getDirection() {
        return location.getBearing();
    }
}
