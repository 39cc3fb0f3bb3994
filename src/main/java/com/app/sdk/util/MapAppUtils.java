/*
 * Opens route planning in one of three map apps, chosen by its Chinese display name. The
 * destination and its address go into that app's URI scheme, and the intent is bound to the app's
 * package. isAppInstalled lets a caller check for the app first.
 */
package com.app.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks for and opens the map apps' route planning. Coordinates are GCJ02.
 */
public class MapAppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the only signal used here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openNavigation(String mapName, Activity activity, double lat, double lng, String address) {
        // The address is URI-encoded so spaces and Chinese text survive inside the query string; a
        // null address becomes an empty name.
        String name = Uri.encode(address == null ? "" : address);
        String uri;
        String packageName;
        if ("百度地图".equals(mapName)) {
            packageName = "com.baidu.BaiduMap";
            // For example, lat 31.5 and lng 120.25 give destination=latlng:31.5,120.25, and the
            // GCJ02 coordinate type is passed along.
            uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + name
                    + "&coord_type=gcj02&mode=driving&src=" + activity.getPackageName();
        } else if ("高德地图".equals(mapName)) {
            packageName = "com.autonavi.minimap";
            uri = "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dname=" + name + "&dev=0&t=0";
        } else if ("腾讯地图".equals(mapName)) {
            packageName = "com.tencent.map";
            uri = "qqmap://map/routeplan?type=drive&tocoord=" + lat + "," + lng + "&to=" + name
                    + "&referer=" + activity.getPackageName();
        } else {
            // An unknown map name returns without starting anything.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Binding the intent to one package keeps another app from handling it; if that package is
        // not installed, startActivity throws ActivityNotFoundException.
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }
}
