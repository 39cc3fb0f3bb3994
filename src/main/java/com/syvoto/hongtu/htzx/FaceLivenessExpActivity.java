/*
 * Ends a face liveness check by saving the captured images and handing one image path back to the
 * caller as the activity result. onCreate initializes the face SDK first and then writes a tuned
 * configuration into it. When the check completes, each image in the map is written under faceauth
 * in the app's files directory, and the chosen path and a message go back through setResult.
 * Success and the three timeout statuses finish the activity; any other status leaves it open.
 */
package com.syvoto.hongtu.htzx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import app.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    private static final String TAG = "FaceLivenessExpActivity";

    /**
     * Saved file names start with this timestamp, which has one-second resolution, so two saves of
     * the same key within one second target the same file.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    public String charset = "UTF-8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化
        initFaceSdk();
        // 配置
        configureFaceSdk();
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImgMap) {
        // The superclass handles the completion first. Results always use the extras keys
        // args_name_images and args_name_message.
        super.onLivenessCompletion(status, message, base64ImgMap);
        int size = base64ImgMap != null ? base64ImgMap.size() : 0;
        Logger.d(TAG, "onLivenessCompletion, status:" + status
                + ",message=" + message + ",base64ImageMap:" + size);
        // Success also needs the inherited mIsCompletion flag; without it, an OK status falls to
        // the timeout check and does nothing.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            Intent intent = new Intent();
            if (base64ImgMap != null && base64ImgMap.size() > 0) {
                Logger.d(TAG, "base64ImageMap:");
                String lastImagePath = "";
                String bestImage0Path = "";
                for (String key : base64ImgMap.keySet()) {
                    String base64Value = base64ImgMap.get(key);
                    File file = saveImage(key, base64Value);
                    Logger.d(TAG, key + ", " + "size:"
                            + (TextUtils.isEmpty(base64Value) ? 0 : base64Value.length()) + ", "
                            + "file:"
                            + (file == null ? "save error" : file.getAbsolutePath()) + ".");
                    // A file that fails to save is logged as "save error" and skipped, so it never
                    // becomes a candidate path.
                    if (file == null) {
                        continue;
                    }
                    if ("bestImage0".equals(key)) {
                        bestImage0Path = file.getAbsolutePath();
                    }
                    lastImagePath = file.getAbsolutePath();
                }
                // The bestImage0 file is preferred; otherwise the last saved file is used, which
                // depends on HashMap iteration order. For example, with bestImage0 and bestImage1
                // saved, bestImage0 is chosen; with only bestImage1, its path is chosen; if every
                // save fails, the path is empty.
                String selectImagePath =
                        TextUtils.isEmpty(bestImage0Path) ? lastImagePath : bestImage0Path;
                Logger.d(TAG, "-----------------");
                Logger.d(TAG, "bestImage0Path:" + bestImage0Path);
                Logger.d(TAG, "lastImagePath:" + lastImagePath);
                Logger.d(TAG, "selectImage:" + selectImagePath);
                intent.putExtra("args_name_images", selectImagePath);
            } else {
                // An OK status with no images still returns RESULT_OK, with an empty path.
                intent.putExtra("args_name_images", "");
            }
            intent.putExtra("args_name_message", "检测成功");
            setResult(RESULT_OK, intent);
            finish();
        } else if (status == FaceStatusEnum.Error_DetectTimeout
                || status == FaceStatusEnum.Error_LivenessTimeout
                || status == FaceStatusEnum.Error_Timeout) {
            Intent intent = new Intent();
            intent.putExtra("args_name_message", "检测超时");
            intent.putExtra("args_name_images", "");
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * 初始化人脸SDK
     */
    public final void initFaceSdk() {
        FaceSDKManager.getInstance().initialize(FaceLivenessExpActivity.this,
                "YOUR_LICENSE_ID",
                "idl-license.face-android");
    }

    /**
     * 配置人脸SDK参数
     */
    public final void configureFaceSdk() {
        // The config is read from the manager, changed, and set back at the end; onCreate calls
        // initFaceSdk before this.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 设置活体动作
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
        livenessList.add(LivenessTypeEnum.Mouth);
        config.setLivenessTypeList(livenessList);
        // 设置动作活体的顺序是否随机
        config.setLivenessRandom(true);
        // 设置模糊度阀值
        config.setBlurnessValue(0.5F);
        // 设置最小光照阀值（暗）
        config.setBrightnessValue(40.0F);
        // 设置像素阀值（图片缩放）
        config.setCropFaceValue(400);
        // 设置最大检测人脸阀值（偏转角）
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        // 设置最小人脸阀值
        config.setMinFaceSize(200);
        // 设置非人脸阀值
        config.setNotFaceValue(0.6F);
        // 设置遮挡阀值
        config.setOcclusionValue(0.5F);
        // 设置是否开启质量检测
        config.setCheckFaceQuality(true);
        // 设置解码线程数
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);

    }

    /**
     * Writes the map value encoded in charset and returns the file, or null if opening or writing
     * throws; a null data also throws inside the try and so yields null.
     */
    public final File saveImage(String name, String data) {
        File fileDir = getFilesDir();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File imageDir = new File(fileDir, "faceauth");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        Date date = new Date();
        // A null or empty name leaves only the timestamp and a trailing dash.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        File file = new File(imageDir, sdf.format(date) + "-" + name);
        // An existing file with the same name is deleted first, so the new write replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data.getBytes(charset));
            outputStream.flush();
            return file;
        } catch (Exception e) {
            Logger.e(TAG, "write file failed", e);
            return null;
        } finally {
            // Failures on close are swallowed, so they cannot change the returned value.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
            }
        }

    }

}
