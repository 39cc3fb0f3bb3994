package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request settings.
 */
public class LocationClientOption {

    public boolean openGps;
    /**
     * Only stored: the stub client never converts coordinates to this type, unlike the real one.
     */
    public String coorType;
    public int scanSpan;
    public boolean onceLocation;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }
}
