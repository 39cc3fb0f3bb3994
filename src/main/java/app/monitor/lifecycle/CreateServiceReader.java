/*
 * Extracts the ServiceInfo from an ActivityThread$CreateServiceData object by reflection. The
 * intent, token and info Field handles are resolved in that order and cached in statics, with a
 * non-null intentField marking the lookup as done. Class or field lookup errors are printed and
 * sent to ErrorLog.report. Null data gives null; otherwise serviceInfo stays null whenever the
 * read does not happen.
 */
package app.monitor.lifecycle;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.lang.reflect.Field;

public final class CreateServiceReader {

    public static Field intentField = null;
    public static Field infoField = null;
    public static Field tokenField = null;

    public ServiceInfo serviceInfo;

    public static CreateServiceReader fromCreateData(Object data) {
        if (data == null) {
            return null;
        }

        final CreateServiceReader reader = new CreateServiceReader();

        // Because the cache is keyed on intentField alone, a class that cannot be found makes the
        // lookup repeat on the next call.
        if (intentField == null) {
            try {
                Class<?> launchActivityItem = Class.forName("android.app.ActivityThread$CreateServiceData");

                intentField = launchActivityItem.getDeclaredField("intent");
                intentField.setAccessible(true);

                tokenField = launchActivityItem.getDeclaredField("token");
                tokenField.setAccessible(true);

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

        // The read is attempted only when the intent handle was found, because that field is
        // resolved first.
        if (intentField != null) {
            try {
                // Only serviceInfo is stored on the reader; the token and intent stay local to
                // this block.
                IBinder binder  = (IBinder) tokenField.get(data);
                reader.serviceInfo = (ServiceInfo) infoField.get(data);
                Intent intent = (Intent) intentField.get(data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            }
        }

        return reader;
    }
}
