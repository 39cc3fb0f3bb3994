/*
 * Sets up the map, push, HA monitoring and Bugly crash reporting SDKs once per process in
 * onCreate, before any activity is created.
 */
package com.syvoto.hongtu.htzx;

import android.app.Application;
import android.content.pm.PackageManager;

import app.sdk.AliHaInitializer;
import app.sdk.AliyunPushHelper;
import app.sdk.BaiduMapInitializer;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Sets the SDKs going that the screens and channel calls use.
 */
public class HtzxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaiduMapInitializer.init(this);
        AliyunPushHelper.register(this);
        // The app's version name is handed to HA so records carry it.
        AliHaInitializer.init(this, false, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_RSA_PUBLIC_KEY", getVersionName());
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name is used if the package lookup fails.
            return "";
        }
    }
}
