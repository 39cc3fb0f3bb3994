package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Aliyun push service (a push server, not rebuilt): a device id made on register,
 * the aliases and the account kept, each callback answered from that state.
 */
public class CloudPushService {

    private String deviceId;
    public final Set<String> aliases = new LinkedHashSet<>();
    public String account;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void addAlias(String alias, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "register first");
            return;
        }
        aliases.add(alias);
        callback.onSuccess(alias);
    }

    public void removeAlias(String alias, CommonCallback callback) {
        if (aliases.remove(alias)) {
            callback.onSuccess(alias);
        } else {
            callback.onFailed("ALIAS_NOT_FOUND", alias);
        }
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "register first");
            return;
        }
        this.account = account;
        callback.onSuccess(account);
    }
}
