package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu face SDK (a camera device behind a licence): its licence check always
 * refuses, and it keeps the settings.
 */
public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    public boolean licensed = false;
    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        licensed = false;
        Log.e("FaceSDK", "licence refused: " + licenseId + ", " + licenseFileName);
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }
}
