/*
 * Robolectric tests of app start. They check the SDK settings made by HtzxApplication and what
 * MainActivity does on setup: it registers its two channels, asks for location permissions and
 * shows a welcome notice. Starting location updates once permission is granted, the dialog shown
 * when location is off, and analytics logs for resume and pause are covered too.
 */
package com.syvoto.hongtu.htzx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.widget.TextView;

import app.sdk.AliHaInitializer;
import app.sdk.AliyunPushHelper;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsSdksGoingAndMainActivityRegistersChannelsAndWelcomes() throws Exception {
        // Clears the LocationUtil singleton so that this test's Application builds its own.
        Dart.freshLocationUtil();
        assertTrue(RuntimeEnvironment.getApplication() instanceof HtzxApplication);
        assertEquals(CoordType.GCJ02, SDKInitializer.coordType);
        assertNotNull(AliyunPushHelper.deviceId);
        // "1.0.0" is the version name that HtzxApplication reads from the package and passes to
        // HA.
        assertEquals("1.0.0", AliHaInitializer.config.appVersion);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The channel handlers are looked up under the same names that the Dart helper uses.
        assertTrue(main.getFlutterEngine().getDartExecutor().handlers.containsKey(Dart.APP));
        assertTrue(main.getFlutterEngine().getDartExecutor().handlers.containsKey(Dart.EVENTS));
        // Coarse and fine location are expected together in one request.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("欢迎使用航天智行", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());

        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1003 with both results 0, which is PackageManager.PERMISSION_GRANTED, is
        // expected to register exactly one GPS listener.
        main.onRequestPermissionsResult(1003, location, new int[]{0, 0});
        LocationManager lm = main.getSystemService(LocationManager.class);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void locationOffShowsSettingsDialogAndPagesReachAnalytics() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both the GPS and network providers off, setup is expected to show a dialog asking
        // the user to turn location on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开启定位开关，否则无法继续使用", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pausing is needed so that the pause entry appears next to the resume entry logged during
        // setup.
        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("resume " + MainActivity.class.getName())));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("pause " + MainActivity.class.getName())));
    }
}
