/*
 * Reads the intent from an ActivityThread$ReceiverData object by reflection. The intent and info
 * Field handles are cached in statics after a successful lookup. Lookup errors are printed and
 * reported through ErrorLog.report. Null data returns null; if the intent handle is missing, the
 * reader comes back with a null intent.
 */
package app.monitor.lifecycle;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.lang.reflect.Field;

public final class ReceiverReader {

    public static Field intentField = null;
    public static Field infoField = null;
    public Intent intent;

    public static ReceiverReader fromReceiverData(Object data) {
        if (data == null) {
            return null;
        }
        final ReceiverReader reader = new ReceiverReader();

        // The lookup repeats on each call for as long as intentField stays null, for example after
        // ClassNotFoundException.
        if (intentField == null) {
            try {
                Class<?> launchActivityItem = Class.forName("android.app.ActivityThread$ReceiverData");

                intentField = launchActivityItem.getDeclaredField("intent");
                intentField.setAccessible(true);

                infoField = launchActivityItem.getDeclaredField("info");
                infoField.setAccessible(true);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                app.log.ErrorLog.report(e);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                app.log.ErrorLog.report(e);
            }
        }

        if (intentField != null) {
            try {
                // The intent is assigned first, so it stays on the reader even if reading info
                // fails afterwards.
                reader.intent = (Intent) intentField.get(data);
                ActivityInfo activityInfo = (ActivityInfo) infoField.get(data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            }
        }

        return reader;
    }
}
