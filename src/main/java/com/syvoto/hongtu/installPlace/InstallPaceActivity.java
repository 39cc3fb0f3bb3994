/*
 * Shows a set of places on a Baidu map and lets the user navigate to one of them with an installed
 * map app. show() passes a file name, and onCreate reads that file, parses its JSON into datas and
 * deletes it. It then binds the views, sets the starting map position, draws the places through
 * InstallOverlay and starts a one-shot location fix. Drawing needs both datas and mBaiduMap, so
 * dealIntent and findViews must run first. A marker tap stores the place in mCurrentEntity and
 * fills the bottom panel, and the panel's nav button reads mCurrentEntity to choose and open a map
 * app.
 */
package com.syvoto.hongtu.installPlace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.app.sdk.overlay.InstallOverlay;
import com.app.sdk.util.FileUtils;
import com.app.sdk.util.MapAppUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.syvoto.hongtu.htzx.R;
import com.syvoto.hongtu.location.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class InstallPaceActivity extends Activity{
    private static final String TAG = "InstallPaceActivity";
    //传递机构信息的文件
    private static final String FILE_NAME="FILE_NAME";

    public ImageView mIvBack;

    public BaiduMap mBaiduMap;
    public LocationClient mLocationClient;

    public MapView mMapView;
    public ImageView mLocation;
    //内装机构信息
    public List<InstallPlaceEntity> datas;

    //内装机构覆盖物绘制处理
    public InstallOverlay installOverlay;

    //信息弹框
    public View mNav;
    public TextView tv_entity_name;
    public TextView tv_address;
    public View bottom_view;
    /**
     * Written only by showEntityInfo and read by startNavtoMap and its chooser; it stays null
     * until a marker is tapped.
     */
    public InstallPlaceEntity mCurrentEntity;
    /**
     * Holds the map chooser, so a later nav tap can dismiss it before building another and the
     * chooser's item click can close it.
     */
    public AlertDialog dialog;

    /**
     * The file name travels in the intent under the FILE_NAME key and dealIntent reads it back; an
     * absent or empty name leaves the activity with no places to draw.
     */
    public static void show(Context context,String fileName){
        Intent intent = new Intent(context, InstallPaceActivity.class);
        intent.putExtra(FILE_NAME,fileName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_place);

        //处理文件，读取程序中的文件
        dealIntent();
        //绑定UI
        findViews();

        //地图设置中心点
        setMap();

        //显示机构
        showInstallPlace();

        //显示多个覆盖物
        showMarkersOnMap();


        Log.e(TAG, "show location"
        );

        //显示位置点
        try {
            // Wrapped so that a failure while configuring or starting location is only logged; the
            // map and the markers are already in place by this point.
            showLocation();
        } catch (Throwable throwable) {
            Log.e(TAG, "show location failed", throwable);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMapView and mBaiduMap are assumed non-null here, since findViews always runs in
        // onCreate. mLocationClient may be null if showLocation threw early. The location layer
        // is turned off while the map view still lives.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void dealIntent() {
        String filename =  getIntent().getStringExtra(FILE_NAME);
        if(TextUtils.isEmpty(filename)){
            return;
        }
        String content =  FileUtils.read(filename);
        // Empty content returns before the delete, so the file is removed only after non-empty
        // content was read. It is also deleted before parsing, so each file is consumed once.
        if(TextUtils.isEmpty(content))
            return;
        //删除文件
        FileUtils.delete(filename);

        Log.i(TAG,"install file content:"+content);

         // The TypeToken subclass keeps the generic List<InstallPlaceEntity> type for Gson; a raw
         // List type would yield maps instead of entities. A JSON null yields a null datas, which
         // later steps check for.
         datas= new Gson().fromJson(content, new TypeToken<List<InstallPlaceEntity>>() {
        }.getType());

        //输出机构信息
        if(datas!=null){
            for(InstallPlaceEntity entity: datas){
                Log.i(TAG,"entityName:"+entity.getOrg_name()+
                "  lat:"+entity.getLat()+
                        "  lng:"+entity.getLng()+" locaton:"+entity.getLocation());
            }
        }
    }

    private void findViews() {
        mLocation = findViewById(R.id.iv_location);

        //地址信息窗口
        bottom_view = findViewById(R.id.bottom_view);
        //隐藏地址信息窗口
        bottom_view.setVisibility(View.GONE);

        mNav =findViewById(R.id.nav);
        mNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到导航
                startNavtoMap();
            }
        });
        tv_address =  findViewById(R.id.tv_address);
        tv_entity_name =  findViewById(R.id.tv_entity_name);


        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mMapView = (MapView) findViewById(R.id.map_view);
        // setMap, showMarkersOnMap, showLocation and onDestroy all use mBaiduMap, so findViews
        // must run before any of them.
        mBaiduMap = mMapView.getMap();

        //事件响应
        // 返回事件
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //定位事件
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A value of -1 in either coordinate is taken to mean there is no cached fix. When
                // a fix exists, the map recenters on it at zoom 18; otherwise only a new location
                // request is made.
                double lng = LocationUtil.get(getApplication()).getLng();
                double lat = LocationUtil.get(getApplication()).getLat();
                //如果之前已经获得经纬度，则直接显示
                if(lng!=-1&&lat!=-1){
                    //位置同步到地图上
                    MapStatus.Builder builder = new MapStatus.Builder();

                    LatLng latLng = new LatLng(lat, lng);
                    builder.target(latLng).zoom(18.0f);
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


                }else{
                    //否则请求定位
                    LocationUtil.get(getApplication()).request();
                }
            }
        });


    }

    /**
     * 设置地图开始位置显示无锡
     */
    private void setMap() {
        MapStatus.Builder builder = new MapStatus.Builder();
        LatLng latLng = new LatLng(31.925473, 120.310506);
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);


        //隐藏缩放控件
        mMapView.showZoomControls(false);
    }


    /**
     * 显示地图上的覆盖物
     */
    private void showMarkersOnMap(){
        // The earlier overlay is cleared first so a repeated call does not leave old markers under
        // the new ones. With no places nothing is drawn, and the cleared overlay reference is
        // kept.
        if(installOverlay!=null){
            installOverlay.clear();

        }
        if(datas!=null&&datas.size()>0){
            //输出机构信息
            if(datas!=null){
                for(InstallPlaceEntity entity: datas){
                    Log.i(TAG,"entityName:"+entity.getOrg_name()+
                            "  lat:"+entity.getLat()+
                            "  lng:"+entity.getLng());
                }
            }
            // Marker taps come back through this listener and go to showEntityInfo, which is how a
            // place becomes the navigation target.
            installOverlay = new InstallOverlay(mBaiduMap,datas,new InstallOverlay.OnEntityClickListener(){
                @Override
                public void onClick(InstallPlaceEntity entity) {
                    showEntityInfo(entity);
                }
            });
            installOverlay.draw();

            Log.e(TAG, "show places"
            );
        }



    }

    /**
     * 显示机构
     */
    private void showInstallPlace() {
    }

    /**
     * 显示机构信息
     * @param entity
     */
    private void showEntityInfo(InstallPlaceEntity entity){
        // A null entity is ignored, so the previous selection and the panel text stay as they
        // were.
        if(entity==null)
            return;
        mCurrentEntity = entity;
        bottom_view.setVisibility(View.VISIBLE);
        tv_entity_name.setText(entity.getOrg_name());
        tv_address.setText(entity.getAddress());
    }
    /**
     * 显示位置点
     */
    private void showLocation() {
        // 配置定位图层
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_location_marker);
        // The location layer uses FOLLOWING mode with the custom marker icon. setMap has already
        // enabled the layer, and fixes reach it through MyLocationListener.
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, true,
                mCurrentMarker, 0xFFFF, 0xFFFF);
        mBaiduMap.setMyLocationConfiguration(config);

        mLocationClient = new LocationClient(this); // 声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("gcj02");
        option.setScanSpan(0); // 只定位一次
        mLocationClient.setLocOption(option);

        MyLocationListener myListener = new MyLocationListener();
        // The listener is registered before start(), so the single fix requested by a scan span of
        // 0 is delivered to it.
        mLocationClient.registerLocationListener(myListener); // 注册定位监听接口
        // 开启定位
        mLocationClient.start();

    }

    /**
     * An inner, non-static class, so each callback can reach this activity's mBaiduMap and
     * mMapView.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Null locations and the loc types 62, 63 and 67 are logged and dropped, as is any fix
         * that arrives once mMapView is null. Every other fix becomes the map's current-location
         * data, with its accuracy radius and direction.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null
                    || location.getLocType() == 62 || location.getLocType() == 67
                    || location.getLocType() == 63) {
                Log.e(TAG, "onLocation received error"
                );
                return;
            }
            Log.e(TAG, "onLocation received " + location.getLatitude() + "," + location.getLongitude() + " getLocType:" + location.getLocType()
            );
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }
    }


    //启动导航
    private void startNavtoMap() {
        //如果弹框存在则取消
        if(dialog!=null&&dialog.isShowing()){
            // Dismissing and dropping any open chooser first keeps at most one on screen when the
            // nav button is tapped again.
            dialog.dismiss();
            dialog = null;
        }
        //如果内装当前选中项为空，则不导航
        if(mCurrentEntity==null||mCurrentEntity.getLng()==-1||mCurrentEntity.getLat()==-1){
            // A coordinate of -1 is how InstallPlaceEntity reports a missing or malformed
            // location, so such a place cannot be navigated to.
            Toast.makeText(InstallPaceActivity.this, "该地址不详，无法导航", Toast.LENGTH_SHORT).show();
            return;
        }

        // These three checks decide which labels go into the chooser, always in the order Baidu,
        // Autonavi, Tencent. The label text itself is what openNavigation receives.
        boolean isBaiduInstall = MapAppUtils.isAppInstalled(InstallPaceActivity.this, "com.baidu.BaiduMap");
        boolean isAutonaviInstall = MapAppUtils.isAppInstalled(InstallPaceActivity.this, "com.autonavi.minimap");
        boolean isTencentInstall = MapAppUtils.isAppInstalled(InstallPaceActivity.this, "com.tencent.map");

        if (!isBaiduInstall && !isAutonaviInstall && !isTencentInstall) {
            Toast.makeText(InstallPaceActivity.this, "您未安装地图，无法导航", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 单选对话框
            final List<String> mapList = new ArrayList<>();

            if (isBaiduInstall) {
                mapList.add("百度地图");
            }
            if (isAutonaviInstall) {
                mapList.add("高德地图");
            }
            if (isTencentInstall) {
                mapList.add("腾讯地图");
            }
            String[] maps = new String[mapList.size()];
            mapList.toArray(maps);
            // With one app there is nothing to choose: only Tencent installed gives maps of length
            // 1 and opens it directly, while Baidu and Tencent together give a two-item dialog.
            if (maps.length == 1) {
                MapAppUtils.openNavigation(maps[0], InstallPaceActivity.this, mCurrentEntity.getLat(), mCurrentEntity.getLng(), mCurrentEntity.getAddress());
                return;
            }
            AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(InstallPaceActivity.this);

            singleChoiceDialog.setItems(maps, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener's own dialog parameter shadows the field, so the outer instance
                    // is named to dismiss the stored chooser. which indexes mapList because maps
                    // was built from it in the same order, so which 1 with Baidu and Tencent gives
                    // 腾讯地图.
                    InstallPaceActivity.this.dialog.dismiss();
                   String map = mapList.get(which);
                    MapAppUtils.openNavigation(map, InstallPaceActivity.this, mCurrentEntity.getLat(), mCurrentEntity.getLng(), mCurrentEntity.getAddress());

                }
            });
            dialog =singleChoiceDialog.create();
            dialog.show();
        }
    }
}
