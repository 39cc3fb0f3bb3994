package app.sdk.core.page;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A notice dialog with one button that closes it.
 */
public class PageNotice {

    public static void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).create().show();
    }
}
