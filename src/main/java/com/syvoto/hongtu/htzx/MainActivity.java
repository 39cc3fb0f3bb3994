/*
 * MainActivity hosts the Flutter UI and connects it to native features through one method channel
 * and one event channel. Flutter calls start face liveness checks, QR scans, map screens and
 * navigation, analytics, push alias binding and location reads. Calls that need a permission or a
 * child activity keep their MethodChannel.Result in a field, and onRequestPermissionsResult or
 * onActivityResult answers it later, matched by request code. Native events (launch URIs, push
 * extras, location updates) go onto a bounded queue. A background thread, started when Flutter
 * listens on the event channel, takes each item and posts it to the main thread for the sink.
 */
package com.syvoto.hongtu.htzx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.sdk.ExtrasCallback;
import app.log.Logger;
import app.sdk.AliHaInitializer;
import app.sdk.AliyunPushHelper;
import app.sdk.HtLogger;
import app.sdk.core.page.PageLifecycle;
import app.sdk.core.page.PageNotice;

import com.syvoto.hongtu.installPlace.InstallPaceActivity;
import com.syvoto.hongtu.location.LocationUtil;
import com.syvoto.hongtu.location.LoctionEvent;
import com.app.sdk.util.MapAppUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import me.devilsen.czxing.Scanner;
import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.util.BarCodeUtil;
import me.devilsen.czxing.view.ScanActivityDelegate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FlutterActivity {
  private MethodChannel appMethodChannel;
  private EventChannel homePageEventChannel;

  /**
   * Set to this in onCreate and cleared in onDestroy, so it is null before the activity is created
   * and after it is destroyed.
   */
  public static MainActivity instance;
  /**
   * Request code for the camera permission asked for before face liveness;
   * onRequestPermissionsResult routes on it.
   */
  public final int RequestCodeRequestPermissions = 1001;     //请求权限
  private final int RequestCodeFaceLiveness = 1000;     //活体检测
  private final String TAG = "MainActivity";

  //测量结果
  public final int MeasureResultCodePermissionFail = -1;      //权限校验失败
  /**
   * These codes reach Flutter as strings by appending an empty string, so -2 becomes "-2". After a
   * denial, -2 is sent when the rationale should be shown and -3 when it should not. -1 is sent
   * for a non-OK liveness result, and 0 for success.
   */
  public final int MeasureResultCodeNeverNotifyPermission = -2;      //权限校验失败，且有禁止后不再询问的权限
  public final int MeasureResultCodeFromSettingGetPermission = -3;      //权限校验失败，且有禁止后不再询问的权限,从设置获取权限
  public final int MeasureResultCodeSucc = 0;      //成功

  /**
   * Used by showInMap; whatever the user answers, the permission callback opens the map screen
   * with jsonFilePath.
   */
  private final int FileRequestCodePermissionVerification = 1002;      //校验文件读取权限

  //扫描
  private final int REQUEST_CODE_SCAN_PERMISSIONS = 1004;     //申请二维码扫描权限

  //定位
  private final int caveatRequestCodePermissionVerification = 1003;      //定位权限申请


  /**
   * Assigned in onListen and stays null until Flutter first listens on the event channel.
   */
  private EventChannel.EventSink eventSink;              //事件
  /**
   * The pending reply for a faceAuth call. While it is non-null, further faceAuth calls are
   * ignored; deliverFaceAuthResult clears it after replying.
   */
  private MethodChannel.Result faceAuthCallback;
  /**
   * The pending reply for br_scan, answered by the scan delegate or onActivityResult and then
   * cleared.
   */
  private MethodChannel.Result scanCallback;
  /**
   * Saved by showInMap so the permission callback can open the map screen with the same path.
   */
  private String jsonFilePath;

  /**
   * Time of the last accepted br_scan call, used to drop repeat calls within one second.
   */
  private long lastScanTime = 0;
  /**
   * The single queue consumer; it is replaced on each onListen and interrupted in onDestroy.
   */
  private Thread eventThread;

  // 由于部分 Event 在注册前就已经发生，所以采用队列的方式
  // 异步消息处理队列设置
  private final Handler mainHandler = new Handler();
  /**
   * Holds at most 10 events. offer never blocks: when the queue is full it returns false and the
   * event is dropped.
   */
  private BlockingQueue<Map<String, String>> eventQueue = new ArrayBlockingQueue(10);


  public MainActivity() {
    HtLogger.getLogger(TAG, "MainModel");
  }


  /**
   * A null URI is only logged. A non-null one becomes {"event":"uri","uri":...} on the queue, so a
   * URI that arrives before Flutter listens is delivered once the consumer thread starts.
   */
  private void handleUri(Uri uri) {
    Logger.d(TAG, "doUri:" + (uri == null? "null" : uri.toString()));
    if (uri != null) {
      Map<String, String> params =  new HashMap<String, String>();
      params.put("event", "uri");
      params.put("uri", uri.toString());
      eventQueue.offer(params);
    }
  }

  /**
   * Sends straight to the sink without using the queue. Any exception, including the
   * NullPointerException from a sink that is still null, is caught and printed.
   */
  public void sendEventToFlutter(Map<String, String> params) {
    try {
      eventSink.success(params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replies at most once per pending call, because the callback is cleared right after success;
   * any later delivery only logs.
   */
  public void deliverFaceAuthResult(String code, String message, String imageStr) {
    if (faceAuthCallback != null) {
      Logger.d(TAG, "faceAuthResult, resultCode:" + code + ", reason:" + message);
      Map<String, String> data = new HashMap<>();
      data.put("resultCode", code);
      data.put("reason", message);
      data.put("base64Image", imageStr);
      faceAuthCallback.success(data);
      faceAuthCallback = null;
    } else {
      Logger.d(TAG, "faceAuthResult, faceAuthResult is null");
    }
  }

  //申请权限时的提示
  private String getPermissionRationale(String permission) {
    if (Manifest.permission.CAMERA.equals(permission)) {
      return "请允许相机权限";
    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      return "请允许存储读写权限";
    } else {
      return "请允许请求的运行权限";
    }
  }

  /**
   * Runtime permissions do not exist below API 23, so liveness starts at once there. Otherwise a
   * missing camera grant leads to a request whose answer arrives in onRequestPermissionsResult
   * under RequestCodeRequestPermissions.
   */
  public void requestFaceAuth() {
    // CAMERA
    if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
      startFaceLiveness();
    } else {
      int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
      if (PackageManager.PERMISSION_GRANTED == cameraPermission) {
        startFaceLiveness();
      } else {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, RequestCodeRequestPermissions);
      }
    }
  }

  /**
   * The liveness screen reports back through onActivityResult under RequestCodeFaceLiveness.
   */
  public void startFaceLiveness() {
    Intent intent = new Intent(MainActivity.this, FaceLivenessExpActivity.class);
    startActivityForResult(intent, RequestCodeFaceLiveness);
  }

  //权限申请
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    int osVersion = Build.VERSION.SDK_INT;
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Logger.d(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ",permissions:" + permissions);
    // Scan branch, answering the request made by requestScanPermissions.
    if (REQUEST_CODE_SCAN_PERMISSIONS == requestCode) {
      if (Build.VERSION_CODES.M > osVersion) {
        startScan();
      } else {
        boolean lackedPermission = false;
        for (int i = 0; i < permissions.length; i++) {
          String permission = permissions[i];
          int grantResult = grantResults[i];
          // The loop stops at a denied camera permission; storage is not needed, as the scanner's
          // album is off. Empty arrays (a cancelled request) show the dialog too.
          if (PackageManager.PERMISSION_GRANTED != grantResult
              && PackageManager.PERMISSION_DENIED == grantResult
              && Manifest.permission.CAMERA.equals(permission)) {
            showCameraPermissionDialog("请允许相机权限，否则无法继续使用");
            lackedPermission = true;
            break;
          }
        }
        if (permissions.length == 0) {
          showCameraPermissionDialog("请允许相机权限，否则无法继续使用");
          return;
        }
        if (lackedPermission) {
          return;
        }

        // 申请的权限都已经授权
        startScan();
      }
    } else if (RequestCodeRequestPermissions == requestCode) {
      if (Build.VERSION_CODES.M > osVersion) {
        startFaceLiveness();
      } else {
        // Face branch. With empty arrays the loop finds no denial, so liveness starts.
        boolean lackedPermission = false;
        for (int i = 0; i < permissions.length; i++) {
          String permission = permissions[i];
          int grantResult = grantResults[i];
          if (PackageManager.PERMISSION_GRANTED != grantResult
              && PackageManager.PERMISSION_DENIED == grantResult) {
            // shouldShowRequestPermissionRationale is true after a denial the user may be asked
            // about again, and false otherwise. The code sends -2 for true and -3 for false, both
            // with the camera or storage reason text.
            if (shouldShowRequestPermissionRationale(permission)) {
              deliverFaceAuthResult(MeasureResultCodeNeverNotifyPermission + "", getPermissionRationale(permission), "");
            } else {
              deliverFaceAuthResult(MeasureResultCodeFromSettingGetPermission + "", getPermissionRationale(permission), "");
            }

            lackedPermission = true;
            faceAuthCallback = null;
            break;
          }
        }
        if (lackedPermission) {
          return;
        }

        // 申请的权限都已经授权
        startFaceLiveness();
      }
    }
    // This is a separate if-chain from the scan and face branches above, so it is checked
    // independently. "showInMap" asks with this code; the map opens whatever the answer.
    if (FileRequestCodePermissionVerification == requestCode) {
      InstallPaceActivity.show(this, jsonFilePath);
    }

    // The onCreate request uses this code; granting starts location updates.
    if (caveatRequestCodePermissionVerification == requestCode) {
      // Location branch, answering requestLocationPermissions. Granting all requested permissions
      // starts location updates.
      if (Build.VERSION_CODES.M > osVersion) {
        LocationUtil.get(getApplication()).start();
      } else {
        boolean lackedPermission = false;
        for (int i = 0; i < permissions.length; i++) {
          String permission = permissions[i];
          int grantResult = grantResults[i];
          if (PackageManager.PERMISSION_GRANTED != grantResult
                  && PackageManager.PERMISSION_DENIED == grantResult) {
            // The dialog's confirm button asks again, so each denial repeats the cycle until the
            // user grants or picks exit.
            showLocationPermissionDialog("请允许定位权限，否则无法继续使用");
            lackedPermission = true;
            break;
          }
        }
        if (lackedPermission) {
          return;
        }
        // 申请的权限都已经授权
        LocationUtil.get(getApplication()).start();
      }
    }
  }

  // 定位权限不足时的提示
  private void showLocationPermissionDialog(String message) {
    // The dialog cannot be cancelled, so the user must choose: exit finishes the activity, and
    // confirm requests the location permissions again.
    new AlertDialog.Builder(MainActivity.this, R.style.simple_dialog)
            .setTitle("提示").setMessage(message)
            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                requestLocationPermissions();
              }
            }).setCancelable(false).create().show();
  }

  // 相机权限不足时的提示
  private void showCameraPermissionDialog(String message) {
    // The dialog cannot be cancelled. Confirm asks for the scan permissions again and leaves
    // scanCallback in place so the retry can still answer the original call.
    new AlertDialog.Builder(MainActivity.this, R.style.simple_dialog)
            .setTitle("提示").setMessage(message)
            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                requestScanPermissions(scanCallback);
              }
            }).setCancelable(false).create().show();
  }

  /**
   * On API 23 and up this asks for camera plus both storage permissions under one request code.
   * Below 23 it scans directly.
   */
  private void requestScanPermissions(MethodChannel.Result callback) {
    if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
      startScan();
    } else {
      requestPermissions(new String[] {
          Manifest.permission.CAMERA,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      }, REQUEST_CODE_SCAN_PERMISSIONS);
    }
  }

  /**
   * The map chooser currently shown, if any, kept so a new chooser can dismiss the old one.
   */
  private AlertDialog mapDialog;

  /**
   * Checks three map apps by package name. With none installed it shows a toast; with exactly one
   * it opens navigation directly; with two or more it shows a list. For example, if only the
   * second and third apps are installed, names has two entries. Tapping index 1 then opens the
   * third app's label, because title and names share the same order.
   */
  private void showMapChooser(final double lat, final double lng, final String address) {
    if (mapDialog != null && mapDialog.isShowing()) {
      mapDialog.dismiss();
      mapDialog = null;
    }
    // 判断安装
    boolean baiDuAppExist = MapAppUtils.isAppInstalled(this, "com.baidu.BaiduMap");
    boolean gaoDeAppExist = MapAppUtils.isAppInstalled(this, "com.autonavi.minimap");
    boolean qqAppExist = MapAppUtils.isAppInstalled(this, "com.tencent.map");

    if (!baiDuAppExist && !gaoDeAppExist && !qqAppExist) {
      Toast.makeText(this, "您未安装地图，无法导航", Toast.LENGTH_SHORT).show();
      return;
    }
    List<String> names = new ArrayList<>();
    if (baiDuAppExist) {
      names.add("百度地图");
    }
    if (gaoDeAppExist) {
      names.add("高德地图");
    }
    if (qqAppExist) {
      names.add("腾讯地图");
    }

    int size = names.size();
    String[] title = new String[size];
    names.toArray(title);
    if (size == 1) {
      //调用第三方地图App进行导航
      MapAppUtils.openNavigation(title[0], this, lat, lng, address);
    } else {
      //调用第三方地图App进行导航
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setItems(title, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // mapDialog is assigned before show, so it is non-null when an item is tapped.
          mapDialog.dismiss();
          MapAppUtils.openNavigation(names.get(which), MainActivity.this, lat, lng, address);
        }
      });
      mapDialog = builder.create();
      mapDialog.show();
    }
  }

  /**
   * 定位开关(GPS 或网络定位)是否开启
   */
  public static boolean isLocationEnabled(Context context) {
    // Returns true if either the GPS or the network provider is enabled, so network-only location
    // counts as on.
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    return gps || network;
  }

  /**
   * Opens the scanner with the app's colours, no album, a hidden flash button and continuous
   * scanning. The first result is returned through the delegate.
   */
  private void startScan() {
    Resources r = getResources();

    List<Integer> colors = Arrays.asList(
        r.getColor(R.color.blue3),
        r.getColor(R.color.blue2),
        r.getColor(R.color.blue1)
    );

    Scanner.with(this)
       .setMaskColor(r.getColor(R.color.mask))           //遮罩颜色
       .setBorderColor(r.getColor(R.color.borderColor))           //边框颜色
       .setBorderSize(BarCodeUtil.dp2px(this, 250.0F))          //边框长度，正方形（单位：像素）
       .setCornerColor(r.getColor(R.color.cornerColor))          //角颜色
       .setScanLineColors(colors)                //扫描线颜色
       .setScanMode(2)
       .setTitle("")
       .showAlbum(false)
       .setFlashLightInvisible()
       .continuousScan()
       .setOnScanResultDelegate(new ScanActivityDelegate.OnScanDelegate() {
         @Override
         public void onScanResult(final Activity activity, final String result, final BarcodeFormat format) {
           // The delegate is called from the scanner. The reply is moved to the UI thread because
           // Flutter results must be sent on the platform thread. The scan activity is then
           // finished and the callback cleared, so only one result is returned.
           MainActivity.this.runOnUiThread(new Runnable() {

             @Override
             public void run() {
               activity.finish();
               Log.i(TAG, "onScanResult:" + result);
               scanCallback.success(result);
               scanCallback = null;
             }
           });

         }
       })
       .start();

    Log.i(TAG, "onScan start");
  }


  /**
   * Request code 1 carries a scan result in the "br_code" extra. The liveness code turns the
   * screen's extras into a face-auth reply.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Logger.d(TAG, "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
    if (1 == requestCode) {
      if (Activity.RESULT_OK == resultCode) {
        scanCallback.success(data.getStringExtra("br_code"));
      }
    } else if (RequestCodeFaceLiveness == requestCode) {
      String images = "";
      // On success, images and message come from the extras when data is present, and empty
      // strings otherwise.
      if (Activity.RESULT_OK == resultCode) {
        String message = "";
        if (data != null) {
          images = data.getStringExtra("args_name_images");
          message = data.getStringExtra("args_name_message");
        }
        deliverFaceAuthResult(MeasureResultCodeSucc + "", message, images);
        faceAuthCallback = null;
      } else {
        String message = "";
        if (data != null) {
          message = data.getStringExtra("args_name_message");
        }
        // A failure with no message, for example when the user backs out with no data, is reported
        // as code -1 with a default text.
        if (TextUtils.isEmpty(message)) {
          message = "未检测到人像";
        }
        deliverFaceAuthResult(MeasureResultCodePermissionFail + "", message, "");
        faceAuthCallback = null;
      }
    }
  }

  /**
   * Below API 23 nothing is requested, and location is not started from here.
   */
  private void requestLocationPermissions(){
    int osVersion = Build.VERSION.SDK_INT;

    if(Build.VERSION_CODES.M <= osVersion){
      requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
              caveatRequestCodePermissionVerification);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    instance = this;

    // Asked at startup; the answer in onRequestPermissionsResult starts location updates.
    requestLocationPermissions();

    //首页事件处理
    DartExecutor messenger = getFlutterEngine().getDartExecutor();

    BarCodeUtil.setDebug(false);
    // The null checks mean the channels and the push listener are set up once per activity
    // instance.
    if (homePageEventChannel == null) {
      homePageEventChannel = new EventChannel(messenger, "com.syvoto.hongtu.htzx/HomePageEventChannel");
      homePageEventChannel.setStreamHandler(new EventChannel.StreamHandler(){
        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
          eventSink = events;
          // One consumer thread: a repeated listen interrupts the old one, and onDestroy the last.
          if (eventThread != null) {
            eventThread.interrupt();
          }
          // take blocks until an event exists. Each event is posted to the main handler because
          // the sink must be used on the main thread. An interrupt during take ends the thread
          // through the InterruptedException return.
          eventThread = new Thread() {
            @Override
            public void run() {
              super.run();
              while (true) {
                try {
                  final Map<String, String> params = eventQueue.take();
                  if (params != null) {
                    mainHandler.post(new Runnable() {
                      @Override
                      public void run() {
                        // Reads the field when the post runs, so the newest sink receives the
                        // event.
                        eventSink.success(params);
                      }
                    });
                  }
                } catch (InterruptedException e) {
                  e.printStackTrace();
                  return;
                }
              }
            }
          };
          eventThread.start();
        }

        @Override
        public void onCancel(Object arguments) {
        }
      });


      // Push extras are queued only once a sink exists. Unlike URIs, extras that arrive before
      // Flutter listens are not kept.
      AliyunPushHelper.setListener(new ExtrasCallback() {
        @Override
        public void accept(Map<String, String> extras) {
          if (eventSink != null) {
            Logger.d(TAG, "eventSink.success(\"aliyunpush\");");
            Map<String, String> params =  new HashMap<String, String>();
            params.put("event", "aliyunpush");
            params.putAll(extras);
            eventQueue.offer(params);
          }
        }
      });
    }

    if (appMethodChannel == null) {
      Logger.d(TAG, "init appMethodChannel:com.syvoto.hongtu.htzx/AppMethodChannel");
      appMethodChannel = new MethodChannel(messenger, "com.syvoto.hongtu.htzx/AppMethodChannel");
      // Only getJsonFilePath, requestLocation, getHtDeviceId and postException reply immediately.
      // faceAuth and br_scan keep the Result for a later reply, and the other branches return
      // without using result.
      appMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
          if ("oilMap".equals(call.method)) {
            OilMapActivity.launch(MainActivity.this, null, 0);
          } else if ("updateOilMap".equals(call.method)) {
            String json = call.argument("json");
            // The argument is unboxed to int, so a missing guidPrice throws a
            // NullPointerException.
            int guidPrice = call.argument("guidPrice");
            Logger.d(TAG, "price=" + guidPrice + ",json=" + json);
            OilMapActivity.launch(MainActivity.this, json, guidPrice);
          } else if ("nickName".equals(call.method)) {
            String nick = call.argument("nickName");
            AliHaInitializer.updateNick(nick);
          } else if ("htPrint".equals(call.method)) {
            String tag = call.argument("tag");
            String message = call.argument("message");
            HtLogger.getLogger(tag, "").info(message);
          }else if("faceAuth".equals(call.method)){
            if (faceAuthCallback == null) {
              faceAuthCallback = result;
              requestFaceAuth();
            }
          }else if("getJsonFilePath".equals(call.method)){
            // Builds a path from the cache directory, the current milliseconds and ".txt". For
            // example, 12345 ms gives cacheDir/12345.txt. The file itself is not created.
            result.success(getCacheDir() + File.separator + System.currentTimeMillis() + ".txt");
          }else if("showInMap".equals(call.method)){
            jsonFilePath = call.argument("json_file_path");
            if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
              InstallPaceActivity.show(MainActivity.this, jsonFilePath);
            } else {
              int coarsePermissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
              int finePermissionCheck = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

              // Both location permissions are needed. If either is missing, both are requested
              // under FileRequestCodePermissionVerification, and the map opens in that callback.
              if (PackageManager.PERMISSION_GRANTED != coarsePermissionCheck //缺少权限
                          || PackageManager.PERMISSION_GRANTED != finePermissionCheck) { //缺少权限
                requestPermissions(new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                }, FileRequestCodePermissionVerification);
              } else {
                InstallPaceActivity.show(MainActivity.this, jsonFilePath);
              }
            }
          } else if ("startMapNav".equals(call.method)) {
            // Unboxed to double, so a missing lat or lng throws before the chooser is shown.
            final double lat = call.argument("lat");
            final double lng = call.argument("lng");
            final String address = call.argument("address");
            showMapChooser(lat, lng, address);
          } else if ("onUmEvent".equals(call.method)) {
            String eventId = call.argument("eventId");
            Map<String, Object> map = call.argument("map");
            if (!TextUtils.isEmpty(eventId)) {
              Logger.d(TAG, "umOnEvent:" + eventId);
              // A null or empty map sends the event without attributes. An empty eventId sends
              // nothing.
              if (map == null || map.size() <= 0) {
                MobclickAgent.onEvent(MainActivity.this.getApplication(), eventId);
              } else {
                MobclickAgent.onEventObject(MainActivity.this.getApplication(), eventId, map);
              }
            }

          } else if ("bindAlias".equals(call.method)) {
            String alias = call.argument("alias");
            AliyunPushHelper.bindAlias(alias, MainActivity.this.getApplication());
          } else if ("logout".equals(call.method)) {
              AliyunPushHelper.unbindAlias(MainActivity.this.getApplication());
          } else if ("requestLocation".equals(call.method)) {

            double lat = LocationUtil.get(MainActivity.this.getApplication()).getLat();
            double lng = LocationUtil.get(MainActivity.this.getApplication()).getLng();
            // A coordinate of -1 triggers a fresh request, but the reply still carries the current
            // values, e.g. "-1.0,-1.0".
            if (lat == -1 || lng == -1) {
              LocationUtil.get(MainActivity.this.getApplication()).request();
            }

            String latLng = lat + "," + lng;
            result.success(latLng);
            Logger.d(TAG, "requestLocatoin:" + latLng);
          } else if ("getHtDeviceId".equals(call.method)) {
            String deviceId = AliyunPushHelper.deviceId;
            // A null device id is replied as an empty string.
            result.success(deviceId != null ? deviceId : "");
          } else if ("br_scan".equals(call.method)){
            long now = System.currentTimeMillis();
            // Calls within 1000 ms of the last accepted one are ignored and get no reply. For
            // example, if 5000 is accepted, 5800 is dropped and 6100 is accepted. Math.abs also
            // covers a clock that moves backward.
            if (Math.abs(now - lastScanTime) > 1000) {
              // Only the latest Result is kept. It is replied to once in onScanResult or
              // onActivityResult; after a denied scan permission it waits for the retry.
              scanCallback = result;
              requestScanPermissions(result);
              lastScanTime = System.currentTimeMillis();
            }
          } else if ("postException".equals(call.method)) {
            // Replies 0 once the report call returns.
            CrashReport.postException(4, "Flutter Exception", call.argument("crash_message"), call.argument("crash_detail"), null);
            result.success(0);
          } else if ("showExceptionDebugAlert".equals(call.method)) {
            // Shows the exception text in a plain dialog; no reply is sent to Flutter.
            String crashMessage = call.argument("crash_message");
            String crashDetail = call.argument("crash_detail");
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(crashMessage)
                .setMessage(crashDetail)
                .setPositiveButton("OK", null).create();
            dialog.show();
          } else {
            // Unknown method names get notImplemented, so the Dart side receives a
            // MissingPluginException.
            result.notImplemented();
          }
        }
      });
    }

    PageNotice.show(this, "欢迎", "欢迎使用航天智行");

    //设备启动执行intent
    if(getIntent() != null){
      Uri uri = getIntent().getData();
      handleUri(uri);
    }

    HtLogger.updateLogLevel();

    // 注册 EventBus，接收定位事件
    registerEventBus();

    // 定位开关未开启时提示
    boolean ret = isLocationEnabled(this);
    if (!ret) {
      showLocationSettingsDialog("开启定位开关，否则无法继续使用");
    }
  }

  private void showLocationSettingsDialog(String message) {
    new AlertDialog.Builder(MainActivity.this, R.style.simple_dialog)
        .setMessage(message)
        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
            finish();
          }
        })
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
            // Opens the system location settings; the check is not repeated when the user returns.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
          }
        }).setCancelable(false).create().show();
  }

  /**
   * Interrupting ends the consumer thread's blocking take. Location updates stop and the EventBus
   * subscription is removed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    instance = null;
    if (eventThread != null) {
      eventThread.interrupt();
    }
    LocationUtil.get(getApplication()).stop();

    unregisterEventBus();
  }

  // 定位地图回调
  @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
  public void onGpsReceived(LoctionEvent event) {
    // Delivered on the main thread. It reads the current coordinates from LocationUtil rather than
    // from the event and queues them as {"event":"location","latLng":"lat,lng"}.
    String latLng = LocationUtil.get(getApplication()).getLat() + "," + LocationUtil.get(getApplication()).getLng();
    HashMap<String ,String> params = new HashMap<>();
    params.put("event", "location");
    params.put("latLng", latLng);
    eventQueue.offer(params);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleUri(intent.getData());
  }

  @Override
  public void onPause() {
    super.onPause();
    PageLifecycle.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    PageLifecycle.onResume(this);
  }

  /**
   * The check avoids registering the same subscriber twice, which EventBus rejects with an
   * exception.
   */
  private void registerEventBus() {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Unregistering only when registered avoids EventBus logging an unknown subscriber.
   */
  private void unregisterEventBus() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
}
