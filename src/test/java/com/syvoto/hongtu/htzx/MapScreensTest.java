/*
 * Robolectric tests for the fuel station map, the install place map and main's map-app chooser.
 * Data reaches the screens through Dart calls on main: station JSON as a method argument, and
 * place JSON through a file path that main hands out. Each test then taps markers and buttons and
 * checks text, colours, started intents and location listeners. The dart field collects calls and
 * events for one test, since JUnit makes a new instance per test, and the last test checks the
 * parsing and time formatting helpers on their own.
 */
package com.syvoto.hongtu.htzx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.sdk.util.FileUtils;
import com.app.sdk.util.NumberUtils;
import com.baidu.mapapi.map.Marker;
import com.syvoto.hongtu.htzx.entitys.OilList;
import com.syvoto.hongtu.installPlace.InstallPaceActivity;
import com.syvoto.hongtu.installPlace.InstallPlaceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    private MainActivity main;
    private final Dart dart = new Dart();

    @Before
    public void start() throws Exception {
        // Runs before main is built, so main starts against the location state it leaves; the GPS
        // listener counts asserted below start from there.
        Dart.freshLocationUtil();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Registers only a package name with the shadow package manager; no activity of that app
     * exists.
     */
    private void installMapApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    private ActivityController<OilMapActivity> openStationMap() {
        dart.call(main, "oilMap");
        ActivityController<OilMapActivity> controller =
                Robolectric.buildActivity(OilMapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The offer stays valid for 125 more seconds (2 min 5 s), which is why the countdown below
        // reads 2分 followed by 0 to 5 seconds.
        long invalidDate = System.currentTimeMillis() / 1000 + 125;
        // Prices are in hundredths: 735 shows as 7.35 per litre, and oil_price 800 against price
        // 735 gives the 0.65 drop. The third station has an empty location and gets no marker.
        dart.call(main, "updateOilMap", "guidPrice", 735, "json", "[{\"merchant_name\":\"中石化一站\",\"location\":\"120.31,31.92\","
                + "\"price\":735,\"oil_price\":\"800\",\"manual_distance\":2.35,\"district\":\"梁溪区\",\"business_address\":\"人民路1号\","
                + "\"payable\":1,\"limit_discount\":1,\"invalid_date\":" + invalidDate + "},"
                + "{\"merchant_name\":\"中石油二站\",\"location\":\"120.35,31.95\",\"price\":700,\"oil_price\":\"700\"},"
                + "{\"merchant_name\":\"无位置站\",\"location\":\"\"}]");
        // updateOilMap makes main start the map again; passing that intent to newIntent delivers
        // the stations to the map already open rather than building a second one.
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        return controller;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void stationMapMarksStationsAndTapFillsPanel() {
        ActivityController<OilMapActivity> controller = openStationMap();
        OilMapActivity map = controller.get();
        assertEquals(2, map.baiduMap.overlays.size());
        Marker first = (Marker) map.baiduMap.overlays.get(0);
        Marker second = (Marker) map.baiduMap.overlays.get(1);
        // Location strings put longitude first, so 120.31,31.92 gives latitude 31.92.
        assertEquals(31.92, first.position.latitude, 1e-9);
        assertEquals("￥7.35/L", text(first.icon.view, R.id.markerPriceText));

        map.baiduMap.markerClickListener.onMarkerClick(first);
        shadowOf(Looper.getMainLooper()).idle();
        int selected = main.getResources().getColor(R.color.marker_selected);
        assertEquals(selected, ((ColorDrawable) first.icon.view.getBackground()).getColor());
        assertEquals(View.VISIBLE, map.detailView.getVisibility());
        assertEquals("中石化一站", map.nameText.getText().toString());
        // A distance of 2.35 km is shown to one decimal as 2.4, and the address joins district and
        // street with no separator.
        assertEquals("2.4公里", map.distanceText.getText().toString());
        assertEquals("梁溪区人民路1号", map.addressText.getText().toString());
        assertEquals("7.35/L", map.priceText.getText().toString());
        assertEquals(" 已降0.65", map.discountText.getText().toString());
        assertEquals(View.VISIBLE, map.payableView.getVisibility());
        assertEquals(View.VISIBLE, map.limitDiscountView.getVisibility());
        assertTrue(map.limitTimeText.getText().toString().matches("2分[0-5]秒"));

        map.baiduMap.markerClickListener.onMarkerClick(second);
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting another station puts the first marker back to the plain colour. The second
        // station has no payable or limit_discount, so both views hide, and its 700 shows as 7.0
        // with a single decimal.
        assertEquals(main.getResources().getColor(R.color.marker), ((ColorDrawable) first.icon.view.getBackground()).getColor());
        assertEquals("7.0/L", map.priceText.getText().toString());
        assertEquals(View.GONE, map.payableView.getVisibility());
        assertEquals(View.GONE, map.limitDiscountView.getVisibility());
        // Exactly one message stays queued on the main looper after the switch; a change that
        // posts more messages or cancels this one fails here.
        assertEquals(1, ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize());

        LocationManager lm = main.getSystemService(LocationManager.class);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Destroying the screen clears the markers and leaves no GPS listener.
        controller.pause().stop().destroy();
        assertTrue(map.baiduMap.overlays.isEmpty());
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void stationMapLocatesSendsOilLoadNavigatesAndCloses() throws Exception {
        OilMapActivity map = openStationMap().get();
        dart.listen(main);
        LocationManager lm = main.getSystemService(LocationManager.class);
        map.locateButton.performClick();
        // The locate button adds a second GPS listener beside the one opened with the screen.
        assertEquals(2, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        Dart.simulateFix(main, 31.6, 120.2);
        assertEquals(31.6, map.baiduMap.myLocationData.latitude, 1e-9);
        // The fix's location event comes through the event thread, so it may come before or after.
        dart.awaitEvents(2);
        // Picks the oilLoad event by its lat key; lat and lng arrive as strings.
        Map<?, ?> oilLoad = (Map<?, ?>) dart.events.stream().filter(event -> ((Map<?, ?>) event).containsKey("lat")).findFirst().get();
        assertEquals("oilLoad", oilLoad.get("event"));
        assertEquals("31.6", oilLoad.get("lat"));
        assertEquals("120.2", oilLoad.get("lng"));
        // A second tap on locate sends the same oilLoad again straight away, as the next event
        // after those already received.
        int sent = dart.events.size();
        map.locateButton.performClick();
        assertEquals(oilLoad, dart.events.get(sent));

        // With only Baidu Maps installed, the navigate button goes straight to it with no chooser,
        // giving the destination latitude before longitude.
        installMapApp("com.baidu.BaiduMap");
        map.baiduMap.markerClickListener.onMarkerClick((Marker) map.baiduMap.overlays.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        map.navigateButton.performClick();
        Intent nav = shadowOf(map).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        assertTrue(nav.getDataString().startsWith("baidumap://map/direction?destination=latlng:31.92,120.31|name:"));

        map.backButton.performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void installPlacesFromDartFileAreMarkedShownAndNavigated() throws Exception {
        // main hands out a path for the JSON, and the test writes the place list there itself.
        String path = (String) dart.call(main, "getJsonFilePath").reply();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(("[{\"org_name\":\"东站安装点\",\"address\":\"东路8号\",\"location\":\"120.4,31.8\"},"
                    + "{\"org_name\":\"未知点\",\"address\":\"\",\"location\":\"\"}]").getBytes(StandardCharsets.UTF_8));
        }
        Dart.answerPrompt(main, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        dart.call(main, "showInMap", "json_file_path", path);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Once both location permissions are granted and the prompt is answered with grants, main
        // starts the places screen.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Dart.answerPrompt(main, 0, 0);
        InstallPaceActivity places = Robolectric.buildActivity(InstallPaceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // By the time the places screen is set up, the JSON file is gone.
        assertFalse(new File(path).exists());
        assertEquals(1, places.mBaiduMap.overlays.size());

        places.mNav.performClick();
        assertEquals("该地址不详，无法导航", ShadowToast.getTextOfLatestToast());

        places.mBaiduMap.markerClickListener.onMarkerClick((Marker) places.mBaiduMap.overlays.get(0));
        assertEquals(View.VISIBLE, places.bottom_view.getVisibility());
        assertEquals("东站安装点", places.tv_entity_name.getText().toString());
        assertEquals("东路8号", places.tv_address.getText().toString());
        // With only AMap installed, the intent goes to it directly, with dlat and dlon taken from
        // the place's location.
        installMapApp("com.autonavi.minimap");
        places.mNav.performClick();
        Intent nav = shadowOf(places).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertEquals("amapuri://route/plan/?dlat=31.8&dlon=120.4&dname=%E4%B8%9C%E8%B7%AF8%E5%8F%B7&dev=0&t=0", nav.getDataString());
    }

    @Test
    public void startMapNavNeedsAMapAppAndOffersAChoice() {
        dart.call(main, "startMapNav", "lat", 31.9, "lng", 120.3, "address", "人民路");
        assertEquals("您未安装地图，无法导航", ShadowToast.getTextOfLatestToast());

        installMapApp("com.baidu.BaiduMap");
        installMapApp("com.autonavi.minimap");
        installMapApp("com.tencent.map");
        dart.call(main, "startMapNav", "lat", 31.9, "lng", 120.3, "address", "人民路");
        ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        // With three apps installed the call offers a chooser; item 2 is Tencent Maps, and
        // clicking it starts a qqmap route to lat,lng.
        assertEquals("腾讯地图", chooser.getItems()[2].toString());
        chooser.clickOnItem(2);
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.map", nav.getPackage());
        assertTrue(nav.getDataString().startsWith("qqmap://map/routeplan?type=drive&tocoord=31.9,120.3&to="));
    }

    @Test
    public void locationRemainingTimeAndNumberRules() {
        InstallPlaceEntity place = new InstallPlaceEntity();
        place.setLocation("120.4,31.8");
        assertEquals(31.8, place.getLat(), 1e-9);
        assertEquals(120.4, place.getLng(), 1e-9);
        // An empty string, one part, three parts and a non-number all count as bad, and the
        // longitude falls back to -1.
        for (String bad : new String[]{"", "120.4", "1,2,3", "x,31.8"}) {
            place.setLocation(bad);
            assertEquals(-1, place.getLng(), 1e-9);
        }
        assertEquals(-1, NumberUtils.parseDouble(null, -1), 1e-9);
        // 8.00 is not an integer string, so the default 735 comes back.
        assertEquals(735, NumberUtils.parseInt("8.00", 735));
        assertNull(FileUtils.read("/no/such/file"));

        OilMapActivity map = Robolectric.buildActivity(OilMapActivity.class).get();
        OilList station = new OilList();
        long now = System.currentTimeMillis() / 1000;
        station.setInvalid_date(now - 1);
        assertEquals("00分钟00秒", map.formatRemainingTime(station));
        // The extra second covers the time that passes before the call. 3725 s is 1 h 2 min 5 s
        // and shows as 1时2分, with seconds dropped once hours appear; 90000 s is 1 day 1 h.
        station.setInvalid_date(now + 3725 + 1);
        assertEquals("1时2分", map.formatRemainingTime(station));
        station.setInvalid_date(now + 90000 + 1);
        assertEquals("1天1时", map.formatRemainingTime(station));
        assertEquals("", map.formatRemainingTime(null));
    }
}
