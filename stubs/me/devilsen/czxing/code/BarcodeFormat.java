package me.devilsen.czxing.code;

/**
 * Stand-in for the czxing code formats.
 */
public enum BarcodeFormat {
    QR_CODE
}
