/*
 * Wraps Aliyun cloud push through shared static state. register initializes the push service and
 * keeps the device id once registration succeeds. bindAlias replaces the stored alias with a new
 * name and also binds that name as the account. unbindAlias removes the stored alias. Every
 * service call is asynchronous, so deviceId and alias change only inside success callbacks and may
 * still hold old values right after a call returns.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * 阿里云推送帮助类
 */
public class AliyunPushHelper {

    /**
     * Null until the register callback succeeds.
     */
    public static String deviceId;
    /**
     * Holds the last alias whose addAlias succeeded; unbindAlias sets it to null once its removal
     * succeeds.
     */
    public static String alias;

    /**
     * Set through setListener; receives a map of string extras.
     */
    public static ExtrasCallback listener;

    public static void setListener(ExtrasCallback l) {
        listener = l;
    }

    /**
     * Passes the application context rather than the given context to both init and register.
     */
    public static void register(Context context) {
        Log.i("HTAliyunPush", "init...");
        PushServiceFactory.init(context.getApplicationContext());
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.register(context.getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("HTAliyunPush", "init cloudchannel success,deviceId:" + cloudPushService.getDeviceId());
                // Read back from the service instead of using the callback's string argument.
                deviceId = cloudPushService.getDeviceId();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("HTAliyunPush", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static void bindAlias(final String name, Application application) {
        // A null or empty name returns before any service call, so the old alias and account stay
        // as they were.
        if (TextUtils.isEmpty(name)) return;
        Log.e("HTAliyunPush", "bind alias:" + name);
        PushServiceFactory.init(application);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        // The old alias removal and the new addAlias run asynchronously, so they may finish in any
        // order; a removal that lands after the add leaves the new name in place.
        if (!TextUtils.isEmpty(alias)) {
            cloudPushService.removeAlias(alias, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    // If the new name equals the stored alias, the value is kept. For example,
                    // with alias "a", bindAlias("a") removes "a", but alias still reads "a" after
                    // the removal succeeds.
                    if (!name.equals(alias)) {
                        alias = null;
                    }
                    Log.i("HTAliyunPush", "removeAlias onSuccess:" + s);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.i("HTAliyunPush", "removeAlias onFailed:" + errorCode + "," + errorMessage);
                }
            });
        }
        // alias changes only on success; if this fails, alias keeps its previous value, or null if
        // the removal above already cleared it.
        cloudPushService.addAlias(name, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("HTAliyunPush", "bindAlias onSuccess:" + s);
                alias = name;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i("HTAliyunPush", "bindAlias onFailed:" + errorCode + "," + errorMessage);
            }
        });
        // Binds the same name as the account; neither callback changes any field.
        cloudPushService.bindAccount(name, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("HTAliyunPush", "bindAlias onSuccess:" + s);

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i("HTAliyunPush", "bindAlias onFailed:" + errorCode + "," + errorMessage);
            }
        });

    }

    /**
     * Does nothing when no alias is stored. alias is cleared only when the removal succeeds, so
     * after a failed removal a later call tries again with the same name.
     */
    public static void unbindAlias(Application application) {
        if (!TextUtils.isEmpty(alias)) {
            PushServiceFactory.init(application);
            final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            cloudPushService.removeAlias(alias, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    alias = null;
                    Log.i("HTAliyunPush", "removeAlias onSuccess:" + s);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.i("HTAliyunPush", "removeAlias onFailed:" + errorCode + "," + errorMessage);
                }
            });
        }
    }

}
