/*
 * Only public fields, with no defaults set and no checks.
 */
package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Alibaba HA collection settings.
 */
public class AliHaConfig {
    public String appKey;
    public String appVersion;
    public String appSecret;
    public String channel;
    public Application application;
    public Context context;
    public boolean isAliyunos;
    public String rsaPublicKey;
    public String userNick;
}
