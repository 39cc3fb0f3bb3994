/*
 * Number parsing that returns a caller-given fallback instead of throwing, for example "abc" with
 * fallback 0 gives 0.
 */
package com.app.sdk.util;

public class NumberUtils {

    /**
     * The fallback for null or unparsable text.
     */
    public static double parseDouble(String text, double fallback) {
        // Double.parseDouble throws NullPointerException on null, so null is checked here before
        // parsing.
        if (text == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * No null check is needed here because Integer.parseInt(null) throws NumberFormatException,
     * which the catch turns into the fallback.
     */
    public static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
