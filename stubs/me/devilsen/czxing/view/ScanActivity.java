package me.devilsen.czxing.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * Stand-in for the czxing scan screen (a camera device, not rebuilt): a plain screen in the
 * scanner's mask colour with its title; a code read by a caller of onCodeRead goes to the
 * scanner's result delegate, and the screen stays open unless the delegate closes it.
 */
public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(ScanActivityDelegate.scanner.title);
        view.setBackgroundColor(ScanActivityDelegate.scanner.maskColor);
        setContentView(view);
    }

    public void onCodeRead(String code, BarcodeFormat format) {
        ScanActivityDelegate.scanner.delegate.onScanResult(this, code, format);
    }
}
