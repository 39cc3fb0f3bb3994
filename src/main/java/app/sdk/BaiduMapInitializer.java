/*
 * Initializes the Baidu map SDK with the application context and sets GCJ02 as its coordinate
 * type.
 */
package app.sdk;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

public class BaiduMapInitializer {

    public static void init(Context context){
        Log.i("HTBaiduMap", "init...");
        /***
         * 初始化百度地图sdk，坐标类型为GCJ02
         */
        SDKInitializer.initialize(context.getApplicationContext());
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

}
