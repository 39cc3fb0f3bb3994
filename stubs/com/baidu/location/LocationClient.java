package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (a device): hands on to Android's LocationManager, one
 * fix when the scan span is 0 or once-location is set, else a fix every scan span. A one-off
 * requestLocation() has a listener of its own, so it runs beside the periodic updates.
 */
public class LocationClient implements LocationListener {

    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener oneOff = this::onLocationChanged;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        request(option.scanSpan == 0 || option.onceLocation, this);
    }

    public void requestLocation() {
        request(true, oneOff);
    }

    private void request(boolean once, LocationListener listener) {
        try {
            if (once) {
                locationManager.requestSingleUpdate(provider(), listener, Looper.getMainLooper());
            } else {
                // Any non-zero span gives periodic updates here, while the real client treats a
                // span under 1000 ms as a single fix.
                locationManager.requestLocationUpdates(provider(), option.scanSpan, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(new BDLocation(new Location(provider()), 62));
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
        locationManager.removeUpdates(oneOff);
    }

    private String provider() {
        return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix keeps Android's own coordinates, because the option's coorType is never read
        // here; the real client converts each fix to that coordinate type.
        deliver(new BDLocation(location, LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161));
    }
}
