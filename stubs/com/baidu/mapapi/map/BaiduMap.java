package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map's controller: keeps the camera status, the overlays, the listeners
 * and the location layer, and draws nothing.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public MapStatus mapStatus;
    public final List<Overlay> overlays = new ArrayList<>();
    public OnMapStatusChangeListener statusChangeListener;
    public OnMarkerClickListener markerClickListener;
    public boolean myLocationEnabled;
    public MyLocationConfiguration myLocationConfiguration;
    public MyLocationData myLocationData;

    /**
     * Moves the camera at once and tells the status-change listener that the move finished.
     */
    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(mapStatus);
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * This stub accepts only MarkerOptions, while the real addOverlay takes any OverlayOptions.
     */
    public Overlay addOverlay(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        overlays.add(marker);
        return marker;
    }

    public void clear() {
        overlays.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /**
     * Stores the location; in FOLLOWING mode also moves the camera there at the current zoom.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            // With no camera status set yet, the zoom falls back to 0, which is below the zoom
            // range a real map allows.
            setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(new LatLng(data.latitude, data.longitude))
                    .zoom(mapStatus == null ? 0 : mapStatus.zoom).build()));
        }
    }
}
