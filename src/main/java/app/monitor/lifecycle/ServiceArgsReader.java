/*
 * Reads the binder token from an ActivityThread$ServiceArgsData object by reflection, caching the
 * token and args Field handles in statics. Here tokenField, not an intent field, decides whether
 * the lookup and the read happen. Lookup errors are printed and reported through ErrorLog.report.
 * A null input returns null.
 */
package app.monitor.lifecycle;

import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Field;

public final class ServiceArgsReader {
    public static Field tokenField = null;
    public static Field argsField = null;

    public IBinder token;

    public static ServiceArgsReader fromServiceArgs(Object data) {
        if (data == null) {
            return null;
        }
        final ServiceArgsReader reader = new ServiceArgsReader();
        // The lookup is retried on each call until tokenField has been resolved.
        if (tokenField == null) {
            try {
                Class<?> launchActivityItem = Class.forName("android.app.ActivityThread$ServiceArgsData");

                tokenField = launchActivityItem.getDeclaredField("token");
                tokenField.setAccessible(true);

                argsField = launchActivityItem.getDeclaredField("args");
                argsField.setAccessible(true);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                app.log.ErrorLog.report(e);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                app.log.ErrorLog.report(e);
            }
        }

        if (tokenField != null) {
            try {
                reader.token = (IBinder) tokenField.get(data);
                // The args field is cast to Intent and kept local; only the token reaches the
                // reader.
                Intent intent = (Intent) argsField.get(data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            }
        }

        return reader;
    }
}
