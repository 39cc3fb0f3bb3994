/*
 * Gets camera and storage permission, then opens the czxing scanner and returns the first code it
 * reads to the caller. Below API 23 the scanner starts at once. Otherwise the answer to
 * requestPermissions arrives in onRequestPermissionsResult, which either starts the scanner or
 * shows a dialog whose buttons finish or ask again. A result is handed back as a "br_code" extra
 * with RESULT_OK, and the scanner screen and this activity both finish.
 */
package com.syvoto.hongtu.htzx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import me.devilsen.czxing.Scanner;
import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.util.BarCodeUtil;
import me.devilsen.czxing.view.ScanActivityDelegate;

public class ScanActivit extends Activity {
    /**
     * Matched in onRequestPermissionsResult so answers to other requests are ignored.
     */
    public int permissionRequestCode = 1;

    /**
     * 显示权限提示dialog
     * 
     * @param text
     */
    public final void showPermissionDialog(final String text) {
        // Not cancellable, so the user must either leave with 退出, which finishes with no result
        // set, or retry with 确定, which runs checkPermissions again.
        new AlertDialog.Builder(this).setMessage(text).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScanActivit.this.finish();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPermissions();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * 检查权限
     */

    public final void checkPermissions() {
        // Runtime permissions exist from API 23 (M); below it no request is made and the scanner
        // starts directly.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            startScanner();
        } else {
            // All three are requested together, but the result handler only insists on CAMERA.
            requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
        }
    }

    public final void startScanner() {
        Resources resources = getResources();

        // The scan line cycles through these three colors.
        List<Integer> scanLineColors = Arrays.asList(resources.getColor(R.color.z_circle_purple),
                resources.getColor(R.color.z_circle_blue), resources.getColor(R.color.z_circle_pink));

        Scanner.with(this).setMaskColor(resources.getColor(R.color.z_mask)) // 设置裁剪框之外的遮罩颜色
                .setBorderColor(resources.getColor(R.color.z_border)) // 设置边框颜色
                .setBorderSize(BarCodeUtil.dp2px(this, 250)) // 设置方形裁剪框大小，单位px
                .setCornerColor(resources.getColor(R.color.z_scan_line)) // 设置裁剪框四角颜色
                .setScanLineColors(scanLineColors) // 设置扫描线的动态颜色
                .setScanMode(2) // 设置扫码模式
                .setTitle("") // 设置标题
                .showAlbum(false) // 不显示相册
                .setFlashLightInvisible() // 闪光灯按钮不可见
                .continuousScan() // 连续扫码
                .setOnScanResultDelegate(new ScanActivityDelegate.OnScanDelegate() {
                    @Override
                    public void onScanResult(final Activity activity, final String code, BarcodeFormat format) {
                        // The work is posted to the UI thread, and setResult must come before
                        // finish for br_code to reach the caller; the Activity handed to the
                        // delegate is finished along with this one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("ScanActivit", "onScanResult:" + code);
                                Intent intent = new Intent();
                                intent.putExtra("br_code", code);
                                // 设置结果，并结束
                                ScanActivit.this.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                                ScanActivit.this.finish();
                                Log.i("ScanActivit", "finish ScanActivity:" + code);
                            }
                        });
                    }
                }).start();

        Log.i("ScanActivit", "onScan start");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭调试模式
        BarCodeUtil.setDebug(false);
        // The permission check is the only path into the scanner.
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are ignored.
        if (permissionRequestCode == requestCode) {
            // 23以下直接进入扫码
            if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
                startScanner();
            } else {
                final int length = permissions.length;
                // A denied camera permission shows the dialog and stops; storage is not needed, as
                // the album is off. Empty arrays (a cancelled request) show the dialog too.
                for (int i = 0; i < length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    } else if (grantResult == PackageManager.PERMISSION_DENIED
                            && Manifest.permission.CAMERA.equals(permission)) {
                        showPermissionDialog("请允许相机权限，否则无法继续使用");
                        return;
                    }
                }
                if (length == 0) {
                    showPermissionDialog("请允许相机权限，否则无法继续使用");
                    return;
                }
                // Reached when no camera denial was found, which includes CAMERA granted with
                // storage refused.
                startScanner();
            }
        }
    }
}
