package com.baidu.idl.face.platform.ui;

import android.app.Activity;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

/**
 * Stand-in for the Baidu face SDK's liveness screen: a plain activity with no camera, so no check
 * runs by itself; a finished check marks completion when its status is OK.
 */
public class FaceLivenessActivity extends Activity {

    protected boolean mIsCompletion = false;

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImgMap) {
        if (status == FaceStatusEnum.OK) {
            mIsCompletion = true;
        }
    }
}
