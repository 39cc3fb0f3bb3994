/*
 * Reads the binder token from an ActivityThread$BindServiceData object by reflection. The Field
 * handles are cached in statics so that later calls skip the lookup. Lookup failures are printed
 * and reported through ErrorLog.report. A null input returns null.
 */
package app.monitor.lifecycle;

import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Field;

public final class BindServiceReader {
    public static Field intentField = null;
    public static Field tokenField = null;

    public IBinder token;

    public static BindServiceReader fromBindData(Object data) {
        if (data == null) {
            return null;
        }
        final BindServiceReader reader = new BindServiceReader();
        // intentField gates both the lookup and the read, so a missing intent field leaves token
        // null even though token is a separate field.
        if (intentField == null) {
            try {
                Class<?> launchActivityItem = Class.forName("android.app.ActivityThread$BindServiceData");

                intentField = launchActivityItem.getDeclaredField("intent");
                intentField.setAccessible(true);

                tokenField = launchActivityItem.getDeclaredField("token");
                tokenField.setAccessible(true);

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
                // The token is read before the intent, and only the token is kept on the reader.
                reader.token = (IBinder) tokenField.get(data);
                Intent intent = (Intent) intentField.get(data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            }
        }

        return reader;
    }
}
