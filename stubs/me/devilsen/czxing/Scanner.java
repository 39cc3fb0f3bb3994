package me.devilsen.czxing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import me.devilsen.czxing.view.ScanActivity;
import me.devilsen.czxing.view.ScanActivityDelegate;

/**
 * Stand-in for the czxing scanner builder: keeps the options and the result delegate, and opens
 * the plain scan screen.
 */
public class Scanner {

    private final Activity activity;
    public int maskColor;
    public int borderColor;
    public int borderSize;
    public int cornerColor;
    public List<Integer> scanLineColors;
    public int scanMode;
    public String title;
    public boolean showAlbum = true;
    public boolean flashLightVisible = true;
    public boolean continuousScan;
    public ScanActivityDelegate.OnScanDelegate delegate;

    private Scanner(Activity activity) {
        this.activity = activity;
    }

    public static Scanner with(Activity activity) {
        return new Scanner(activity);
    }

    public Scanner setMaskColor(int color) {
        maskColor = color;
        return this;
    }

    public Scanner setBorderColor(int color) {
        borderColor = color;
        return this;
    }

    public Scanner setBorderSize(int size) {
        borderSize = size;
        return this;
    }

    public Scanner setCornerColor(int color) {
        cornerColor = color;
        return this;
    }

    public Scanner setScanLineColors(List<Integer> colors) {
        scanLineColors = colors;
        return this;
    }

    public Scanner setScanMode(int mode) {
        scanMode = mode;
        return this;
    }

    public Scanner setTitle(String title) {
        this.title = title;
        return this;
    }

    public Scanner showAlbum(boolean show) {
        showAlbum = show;
        return this;
    }

    public Scanner setFlashLightInvisible() {
        flashLightVisible = false;
        return this;
    }

    /**
     * This flag changes nothing in the stub, because its scan screen stays open after every result
     * whether or not the flag is set.
     */
    public Scanner continuousScan() {
        continuousScan = true;
        return this;
    }

    public Scanner setOnScanResultDelegate(ScanActivityDelegate.OnScanDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Only the title and mask colour reach the stub scan screen; the other options are stored but
     * not applied, unlike in czxing.
     */
    public void start() {
        ScanActivityDelegate.scanner = this;
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }
}
