/*
 * Prints rather than asserts: the Application class, the activity class, each shown dialog's title
 * and message, and the keys of the engine executor's handlers.
 */
package com.syvoto.hongtu.htzx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: the Application from the manifest, then MainActivity, and what it
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== application: " + main.getApplication().getClass().getName());
        System.out.println("== activity: " + main.getClass().getName());
        // Every shown dialog is cast to AlertDialog, so a dialog of another kind would throw here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            System.out.println("== dialog: " + shown.getTitle() + " / " + shown.getMessage());
        }
        System.out.println("== channels: " + main.getFlutterEngine().getDartExecutor().handlers.keySet());
    }
}
