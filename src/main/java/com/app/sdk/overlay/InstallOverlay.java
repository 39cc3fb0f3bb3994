/*
 * Puts one marker on a Baidu map for each install place that has coordinates, and turns a tap on
 * one of those markers back into its place for the listener. draw() fills markers and
 * markerEntities side by side, then sets this overlay as the map's marker click listener. clear()
 * removes the markers from the map and empties both lists, so a later draw() starts from nothing.
 * Calling draw() twice without clear() adds a second marker for each place.
 */
package com.app.sdk.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.syvoto.hongtu.htzx.R;
import com.syvoto.hongtu.installPlace.InstallPlaceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a marker for each install place that has a location; a tap on one reports its place.
 */
public class InstallOverlay implements BaiduMap.OnMarkerClickListener {

    public interface OnEntityClickListener {
        void onClick(InstallPlaceEntity entity);
    }

    private final BaiduMap baiduMap;
    private final List<InstallPlaceEntity> entities;
    private final OnEntityClickListener listener;
    /**
     * Kept in step with markerEntities: the marker at index i belongs to the place at the same
     * index.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<InstallPlaceEntity> markerEntities = new ArrayList<>();

    public InstallOverlay(BaiduMap baiduMap, List<InstallPlaceEntity> entities, OnEntityClickListener listener) {
        this.baiduMap = baiduMap;
        this.entities = entities;
        this.listener = listener;
    }

    public void draw() {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_place_marker);
        for (InstallPlaceEntity entity : entities) {
            double lat = entity.getLat();
            double lng = entity.getLng();
            // A value of -1 in either coordinate means the place has no location, so it gets no
            // marker and no entry in either list.
            if (lat == -1 || lng == -1) {
                continue;
            }
            Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(new LatLng(lat, lng)).icon(icon));
            markers.add(marker);
            markerEntities.add(entity);
        }
        baiduMap.setOnMarkerClickListener(this);
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        markerEntities.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker that this overlay did not add gives -1 here, and returning false then leaves
        // the click for the map to handle.
        int index = markers.indexOf(marker);
        if (index < 0) {
            return false;
        }
        listener.onClick(markerEntities.get(index));
        return true;
    }
}
