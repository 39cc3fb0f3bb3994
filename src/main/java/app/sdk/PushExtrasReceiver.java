/*
 * Copies the extras of an incoming broadcast into a string-only map and passes that map to the
 * shared listener held in AliyunPushHelper, on the thread that delivers the broadcast.
 */
package app.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the string extras of an opened push notification to AliyunPushHelper.listener.
 */
public class PushExtrasReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without a listener or extras the broadcast is dropped rather than kept for later.
        if (AliyunPushHelper.listener == null || bundle == null) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only String values are copied; numbers, booleans, parcelables and null values fail
            // the instanceof test and are left out.
            if (value instanceof String) {
                extras.put(key, (String) value);
            }
        }
        AliyunPushHelper.listener.accept(extras);
    }
}
