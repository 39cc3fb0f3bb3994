/*
 * Collects settings for the Alibaba HA adapter, then starts it. init only fills a static
 * AliHaConfig and the debug flag. updateNick then adds the user nick to that same config,
 * registers the tlog plugin, applies the debug flag and starts the adapter. init must run first,
 * or config is null when updateNick runs.
 */
package app.sdk;

import android.app.Application;
import android.util.Log;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;

public class AliHaInitializer {

    public static boolean debugEnabled = false;

    public static AliHaConfig config;

    /**
     * Only fills the shared config; nothing is started here, so the settings take effect at the
     * next updateNick.
     */
    public static void init(Application application, boolean debug, String appKey, String appSecret, String rsaPublicKey, String appVersion) {
        Log.e("AliHaIniter", "===>initHa\nappkey:" + appKey + "\nappsecret:***" + "\nrsaPublicKey:" + rsaPublicKey + "\nappVersion:" + appVersion + "\n");
        debugEnabled = debug;
        config = new AliHaConfig();
        config.appKey = appKey; //阿里云账号的appkey
        config.appVersion = appVersion; //设置版本号
        config.appSecret = appSecret; //安全相关
        config.channel = "mqc_test"; //自定义参数，如设置渠道号
        config.application = application; //设置application
        config.context = application.getApplicationContext();
        config.isAliyunos = false;
        config.rsaPublicKey = rsaPublicKey; //安全相关

    }

    /**
     * Throws NullPointerException if init has not run. Each call adds the tlog plugin and calls
     * start again with the same config object.
     */
    public static void updateNick(String nick) {
        Log.e("AliHaIniter", "updateUserNick:" + nick);
        config.userNick = nick; //用户昵称
        AliHaAdapter.getInstance().updateUserNick(nick);
        AliHaAdapter.getInstance().addPlugin(Plugin.tlog);
        AliHaAdapter.getInstance().openDebug(debugEnabled);
        AliHaAdapter.getInstance().start(config); //启动阿里巴巴基础数据采集服务
    }


}
