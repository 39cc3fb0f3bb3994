/*
 * Reads the intent out of an ActivityThread$ActivityClientRecord object by reflection. The Field
 * handles are cached in static fields shared by every call, so once the lookup succeeds later
 * calls skip it. A failed class or field lookup is printed and passed to ErrorLog.report. If the
 * class or its intent field cannot be found, the returned reader has a null intent. A null record
 * yields null rather than a reader.
 */
package app.monitor.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.lang.reflect.Field;

public final class ActivityRecordReader {

    /**
     * These statics are shared by all calls, and a null intentField is what tells the code that
     * the lookup has not yet succeeded.
     */
    public static Field intentField = null;
    public static Field activityField = null;
    public static Field activityInfoField = null;

    public Intent intent;

    public static ActivityRecordReader fromClientRecord(Object record) {
        if (record == null) {
            return null;
        }
        final ActivityRecordReader reader = new ActivityRecordReader();
        // The lookup runs only while intentField is still null, so after a failed class or intent
        // lookup it repeats on every call.
        if (intentField == null) {
            try {
                Class<?> launchActivityItem = Class.forName("android.app.ActivityThread$ActivityClientRecord");

                intentField = launchActivityItem.getDeclaredField("intent");
                intentField.setAccessible(true);

                activityField = launchActivityItem.getDeclaredField("activity");
                activityField.setAccessible(true);

                activityInfoField = launchActivityItem.getDeclaredField("activityInfo");
                activityInfoField.setAccessible(true);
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
                // Only the intent is stored on the reader; the activity and activityInfo values
                // stay local to this block.
                reader.intent = (Intent) intentField.get(record);
                Activity activity = (Activity) activityField.get(record);
                ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(record);
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            }
        }

        return reader;
    }
}
