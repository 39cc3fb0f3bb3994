/*
 * Process-wide location source built on Baidu's LocationClient. It asks for GPS fixes in GCJ02
 * coordinates, stores the latest latitude and longitude, and posts an event after each stored fix.
 * Callers start and stop the client and can request a fix right away, then read the values through
 * the getters.
 */
package com.syvoto.hongtu.location;

import android.app.Application;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.greenrobot.eventbus.EventBus;

/**
 * App-wide location: keeps the last fix (-1 before any) and posts a LoctionEvent for each new one.
 */
public class LocationUtil extends BDAbstractLocationListener {

    /**
     * Created on the first get() and reused afterwards; the Application passed in later calls is
     * ignored.
     */
    private static LocationUtil instance;

    private final LocationClient client;
    private double lat = -1;
    private double lng = -1;

    public static synchronized LocationUtil get(Application application) {
        if (instance == null) {
            instance = new LocationUtil(application);
        }
        return instance;
    }

    private LocationUtil(Application application) {
        client = new LocationClient(application);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("gcj02");
        // Asks the client for a fix every 5000 ms while it runs.
        option.setScanSpan(5000);
        client.setLocOption(option);
        // Registering this object means each fix arrives in onReceiveLocation.
        client.registerLocationListener(this);
    }

    public void start() {
        client.start();
    }

    public void request() {
        client.requestLocation();
    }

    public void stop() {
        client.stop();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location and these three location types leave the previous coordinates unchanged
        // and post no event.
        if (location == null || location.getLocType() == 62 || location.getLocType() == 63
                || location.getLocType() == 67) {
            return;
        }
        lat = location.getLatitude();
        lng = location.getLongitude();
        // The event is posted after both fields are set, so a subscriber that reads the getters
        // sees the new fix.
        EventBus.getDefault().post(new LoctionEvent());
    }
}
