/*
 * Robolectric tests drive MainActivity's face-check and barcode-scan calls end to end. A Dart
 * helper calls a method on main by name, the test builds the activity main then starts and plays
 * its outcome, and then checks the reply the helper holds. Permission answers are fed in by hand,
 * so each test fixes which permissions are granted before the flow runs. The ScanActivit test runs
 * the same scan path without main and reads the result from that activity's own result intent.
 */
package com.syvoto.hongtu.htzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.devilsen.czxing.Scanner;
import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.util.BarCodeUtil;
import me.devilsen.czxing.view.ScanActivity;
import me.devilsen.czxing.view.ScanActivityDelegate;

@RunWith(RobolectricTestRunner.class)
public class FaceAndScanTest {
    private static final String[] SCAN_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 0 is PERMISSION_GRANTED, so this grants the camera and denies both storage permissions; the
     * tests use it to show that the scanner still opens without storage.
     */
    private static final int[] STORAGE_DENIED = {0, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs one face check: builds the liveness screen from the intent main started, completes it
     * with the given status and images unless status is null, and hands its result code and intent
     * back to main. The returned map is main's answer to that call.
     */
    private Map<?, ?> faceAuth(FaceStatusEnum status, HashMap<String, String> images) {
        Dart dart = new Dart().call(main, "faceAuth");
        Intent started = shadowOf(main).getNextStartedActivity();
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class, started).setup().get();
        // The stub licence is never granted, so the outcomes here come from the activity's
        // completion handling, not from the SDK.
        assertFalse(FaceSDKManager.getInstance().licensed);
        if (status != null) {
            face.onLivenessCompletion(status, "done", images);
        }
        // The face screen was built on its own, so Robolectric does not route its result to main;
        // this hands it over as onActivityResult would.
        shadowOf(main).receiveResult(started, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        return (Map<?, ?>) dart.reply();
    }

    private String latestDialogMessage() {
        // Assumes the latest dialog is an AlertDialog; a dialog of any other kind fails the cast.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void faceAuthAnswersSavedImageOrTimeoutOrNoFace() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", "QkVTVA==");
        images.put("image1", "T1RIRVI=");
        images.put("unsaved", null);
        Map<?, ?> success = faceAuth(FaceStatusEnum.OK, images);
        assertEquals("0", success.get("resultCode"));
        assertEquals("检测成功", success.get("reason"));
        // Despite its key, base64Image holds the path of a file written under filesDir/faceauth,
        // whose name ends in -bestImage0.
        File saved = new File((String) success.get("base64Image"));
        assertEquals(new File(main.getFilesDir(), "faceauth"), saved.getParentFile());
        assertTrue(saved.getName().endsWith("-bestImage0"));

        Map<?, ?> timeout = faceAuth(FaceStatusEnum.Error_DetectTimeout, null);
        assertEquals("-1", timeout.get("resultCode"));
        assertEquals("检测超时", timeout.get("reason"));

        // A null status skips completion, as if the screen were left without a check.
        Map<?, ?> left = faceAuth(null, null);
        assertEquals("-1", left.get("resultCode"));
        assertEquals("未检测到人像", left.get("reason"));
    }

    @Test
    public void faceAuthWithCameraDeniedAnswersOnceAndPendingCallGetsNothing() {
        Dart first = new Dart().call(main, "faceAuth");
        Dart second = new Dart().call(main, "faceAuth");
        // Rationale true means the camera can still be asked for again, and main answers -2;
        // further down, with rationale false, it answers -3.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("-2", ((Map<?, ?>) first.reply()).get("resultCode"));
        assertEquals("请允许相机权限", ((Map<?, ?>) first.reply()).get("reason"));
        assertTrue(second.replies.isEmpty());

        Dart third = new Dart().call(main, "faceAuth");
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("-3", ((Map<?, ?>) third.reply()).get("resultCode"));
    }

    @Test
    public void brScanDeniedThenRetriedOpensScannerAndAnswersReadCodeOnce() {
        Dart.answerPrompt(main, 0, 0);
        Dart dart = new Dart().call(main, "br_scan");
        // This call is made while the permission prompt is still open; the test expects it never
        // to get a reply, even after the first call is answered.
        Dart tooSoon = new Dart().call(main, "br_scan");
        assertEquals(Arrays.asList(SCAN_PERMISSIONS), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Camera denied and storage granted: main shows a dialog asking for the camera, and its
        // positive button leads to the retry answered below.
        Dart.answerPrompt(main, PackageManager.PERMISSION_DENIED, 0, 0);
        assertEquals("请允许相机权限，否则无法继续使用", latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dart.answerPrompt(main, STORAGE_DENIED);

        // The scanner settings sit in a static field that main fills before the scan screen
        // starts: main's mask colour, a 250 dp border and blue3 as the first scan line colour.
        Scanner scanner = ScanActivityDelegate.scanner;
        assertEquals(main.getResources().getColor(R.color.mask), scanner.maskColor);
        assertEquals(BarCodeUtil.dp2px(main, 250), scanner.borderSize);
        assertEquals(main.getResources().getColor(R.color.blue3), (int) scanner.scanLineColors.get(0));
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        scan.onCodeRead("HT-0001", BarcodeFormat.QR_CODE);
        assertTrue(scan.isFinishing());
        assertEquals("HT-0001", dart.reply());
        assertTrue(tooSoon.replies.isEmpty());
    }

    @Test
    public void scanActivitReturnsReadCodeOrShowsPermissionDialog() {
        Activity scanActivit = Robolectric.buildActivity(ScanActivit.class).setup().get();
        assertEquals(Arrays.asList(SCAN_PERMISSIONS), Arrays.asList(shadowOf(scanActivit).getLastRequestedPermission().requestedPermissions));
        scanActivit.onRequestPermissionsResult(1, SCAN_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("请允许相机权限，否则无法继续使用", latestDialogMessage());

        scanActivit.onRequestPermissionsResult(1, SCAN_PERMISSIONS, STORAGE_DENIED);
        // Unlike main, ScanActivit puts the z_mask colour on the shared static scanner.
        assertEquals(main.getResources().getColor(R.color.z_mask), ScanActivityDelegate.scanner.maskColor);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(scanActivit).getNextStartedActivity()).setup().get();
        scan.onCodeRead("HT-0002", BarcodeFormat.QR_CODE);
        // The code comes back as RESULT_OK with a br_code extra, and both screens close.
        assertEquals(Activity.RESULT_OK, shadowOf(scanActivit).getResultCode());
        assertEquals("HT-0002", shadowOf(scanActivit).getResultIntent().getStringExtra("br_code"));
        assertTrue(scan.isFinishing() && scanActivit.isFinishing());
    }
}
