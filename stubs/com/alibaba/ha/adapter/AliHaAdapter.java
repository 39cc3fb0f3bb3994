package com.alibaba.ha.adapter;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Alibaba HA collection service (a collection server, not rebuilt): keeps the
 * nick, the plugins, the debug flag and the config it was started with.
 */
public class AliHaAdapter {

    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    public String userNick;
    public final Set<Plugin> plugins = new HashSet<>();
    public boolean debug;
    public AliHaConfig startedConfig;

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void updateUserNick(String nick) {
        userNick = nick;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public void openDebug(boolean debug) {
        this.debug = debug;
    }

    public void start(AliHaConfig config) {
        startedConfig = config;
        Log.i("AliHa", "started: appKey=" + config.appKey + ", nick=" + config.userNick + ", plugins=" + plugins);
    }
}
