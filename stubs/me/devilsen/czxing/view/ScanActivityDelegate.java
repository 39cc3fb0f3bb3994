package me.devilsen.czxing.view;

import android.app.Activity;

import me.devilsen.czxing.Scanner;
import me.devilsen.czxing.code.BarcodeFormat;

/**
 * Stand-in for the czxing result hand-over: keeps the last started scanner and its result
 * delegate for the scan screen.
 */
public class ScanActivityDelegate {

    public interface OnScanDelegate {
        void onScanResult(Activity activity, String result, BarcodeFormat format);
    }

    public static Scanner scanner;
}
