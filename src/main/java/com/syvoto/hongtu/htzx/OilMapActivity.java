/*
 * Shows fuel stations on a Baidu map, lets the user pick one to see its price, discount and
 * limited-time offer countdown, and hands navigation off to an installed map app. Station JSON
 * arriving through onNewIntent is parsed into stations. addStationMarkers then turns each entry
 * with a "lng,lat" location into a marker that carries its OilList in the marker's extra bundle
 * under "station". A marker tap swaps icons, records selectedMarker and starts refreshHandler,
 * which redraws the detail panel from that marker once a second so the countdown stays current.
 * Moving the map reports the new center through MainActivity.instance, and startNavigation reads
 * selectedStation, which showStationInfo sets.
 */
package com.syvoto.hongtu.htzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.sdk.util.MapAppUtils;
import com.app.sdk.util.NumberUtils;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvoto.hongtu.htzx.entitys.OilList;
import com.syvoto.hongtu.location.LocationUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilMapActivity extends Activity {
    /**
     * Filled only by onNewIntent and read by addStationMarkers; each entry becomes at most one
     * marker.
     */
    public List<OilList> stations = new ArrayList<>();
    public MapView mapView;
    public BaiduMap baiduMap;
    public LocationClient locationClient;

    public ImageView backButton;

    public View detailView;
    public View navigateButton;

    public ImageView locateButton;

    public CircleImageView logoImage;

    public TextView nameText;
    public TextView distanceText;
    public TextView addressText;
    public TextView priceText;

    public TextView discountText;

    /**
     * The marker currently drawn with the selected layout; the refresh loop redraws the panel from
     * whatever this holds when a message runs.
     */
    public Marker selectedMarker;
    /**
     * Each message redraws the panel and queues the next one a second later, so after the first
     * message this loops until onDestroy clears it.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showStationInfo(selectedMarker);
            // Clearing pending messages before rescheduling keeps exactly one refresh queued,
            // however many times a marker tap sends a new message.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };
    public Gson gson = new Gson();

    /**
     * Null until showStationInfo succeeds; startNavigation does nothing while it is null.
     */
    public OilList selectedStation = null;

    // 导航选择对话框
    public AlertDialog chooserDialog;

    // 支付 标签
    public View payableView;
    // 限时折扣 标签
    public View limitDiscountView;
    // 折扣剩余时间 文本
    public TextView limitTimeText;

    /**
     * Passes the station list as a JSON string under "stations", the key onNewIntent reads, plus
     * an int under "GUID_PRICE".
     */
    public static void launch(MainActivity context, String stations, int price) {
        Intent intent = new Intent(context, OilMapActivity.class);
        intent.putExtra("stations", stations);
        intent.putExtra("GUID_PRICE", price);
        context.startActivity(intent);
    }

    public final String formatPrice(String price) {
        BigDecimal bigDecimal = new BigDecimal(price);
        String money = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        return price;
    }

    /**
     * Turns the offer's end time into the two largest units left, picking minutes and seconds,
     * hours and minutes, or days and hours by the remaining span.
     */
    public final String formatRemainingTime(OilList stationInfo) {
        if (stationInfo == null) {
            return "";
        }
        long invalid_time = 0;
        long now_time = 0;
        // invalid_date is read as epoch seconds and scaled to milliseconds so it can be compared
        // with currentTimeMillis.
        invalid_time = stationInfo.getInvalid_date() * 1000L;
        now_time = System.currentTimeMillis();
        long time_now = invalid_time - now_time;
        Log.e("LXL", "invalid_date=" + invalid_time);
        Log.e("LXL", "now_time=" + now_time);
        Log.e("LXL", "invalid_date-time_now=" + time_now);
        // An end time at or before now shows a zero count instead of a negative one.
        if (time_now <= 0) {
            return "00分钟00秒";
        } else if (time_now < 1 * 60 * 60 * 1000) {
            // Example: 125000 ms left gives 125 s, so 2 minutes and 5 seconds, returned as "2分5秒".
            long timemi = time_now / 1000;
            long minute = timemi / 60;
            formatPrice(minute + "");
            long second = timemi % 60;
            formatPrice(second + "");
            return minute + "分" + second + "秒";
        } else if (time_now < 24 * 60 * 60 * 1000) {
            // Example: 3725 s gives "1时2分".
            long timemi = time_now / 1000;
            long hour = timemi / 3600;
            formatPrice(hour + "");
            long minute = timemi % 3600 / 60;
            formatPrice(minute + "");
            return hour + "时" + minute + "分";
        } else {
            // Example: 90000 s gives "1天1时".
            long timemi = time_now / 1000;
            long day = timemi / 24 / 3600;
            formatPrice(day + "");
            long hour = timemi % (24 * 3600) / 3600;
            formatPrice(hour + "");
            return day + "天" + hour + "时";
        }
    }

    /**
     * Binds the layout's views and wires the back, navigate and locate buttons; it must run after
     * setContentView and before initMap, which uses the baiduMap obtained here.
     */
    public final void initViews() {
        // 折扣剩余时间控件
        limitTimeText = findViewById(R.id.limit_time_txt);
        // 标签控件
        limitDiscountView = findViewById(R.id.limit_text);
        payableView = findViewById(R.id.payable_text);
        backButton = (ImageView) findViewById(R.id.backButton);
        detailView = findViewById(R.id.detail_view);
        navigateButton = findViewById(R.id.navigate_button);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OilMapActivity.this.startNavigation();
            }
        });
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        locateButton = (ImageView) findViewById(R.id.locateButton);

        logoImage = (CircleImageView) findViewById(R.id.logoImage);

        nameText = (TextView) findViewById(R.id.nameText);
        distanceText = (TextView) findViewById(R.id.distanceText);
        addressText = (TextView) findViewById(R.id.addressText);

        priceText = (TextView) findViewById(R.id.priceText);

        discountText = (TextView) findViewById(R.id.discountText);
        TextView abandonText = (TextView) findViewById(R.id.abandonText);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 in either coordinate is treated as no fix, so a new fix is
                // requested instead of moving the map; with a fix the camera centers there at zoom
                // 14.
                double lng = LocationUtil.get(getApplication()).getLng();
                double lat = LocationUtil.get(getApplication()).getLat();
                if (lng != -1 && lat != -1) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(new LatLng(lat, lng)).zoom(14f);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                } else {
                    LocationUtil.get(getApplication()).request();
                }
            }
        });
    }

    /**
     * 重新加载标记点
     */
    public final void reloadMarkers() {
        addStationMarkers();
    }

    /**
     * 百度定位
     */
    public final void startLocation() {
        // Requests a single gcj02 fix (scan span 0 with once-location set) and feeds it to
        // LocationReceiver; any Throwable is swallowed so the map still works without a position.
        try {
            MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.FOLLOWING, // 跟随态
                    true, // 是否开启方向
                    null, // 自定义定位图标
                    65535, // 精度圈填充颜色
                    65535 // 精度圈的边框颜色
            );
            baiduMap.setMyLocationConfiguration(locationConfiguration);
            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setCoorType("gcj02"); // 设置坐标系
            option.setScanSpan(0);
            option.setOnceLocation(true);
            locationClient.setLocOption(option);
            LocationReceiver receiver = new LocationReceiver();
            locationClient.registerLocationListener(receiver);
            locationClient.start();
        } catch (Throwable e) {
        }
    }

    /**
     * Copies a received fix, with its accuracy radius and direction, into the map's my-location
     * layer, which initMap enabled.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 定位失败的类型码
            if (location == null || null == mapView || location.getLocType() == 67
                    || location.getLocType() == 63
                    || location.getLocType() == 62) {
                // A null location, a missing map view or one of the three listed type codes ends
                // the callback without touching the map.
                Log.e("OilMapActivity", "onLocation received error");
                return;
            }
            Log.e("OilMapActivity",
                    "onLocation received " + location.getLatitude() + "," + location.getLongitude() + " getLocType:"
                            + location.getLocType());

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            Log.i("OilMapActivity", "定位:（" + location.getLatitude() + "," + location.getLongitude() + ")");
        }
    }

    /**
     * Fills the detail panel from the OilList stored on the marker and records it as
     * selectedStation; any failure, such as a marker without a "station" entry, is printed and
     * stops the update part way.
     */
    public final void showStationInfo(Marker markerInfo) {
        if (markerInfo == null) {
            return;
        }
        try {
            Bundle bundle = markerInfo.getExtraInfo();
            OilList stationInfo = (OilList) bundle.getSerializable("station");
            selectedStation = stationInfo;
            nameText.setText(stationInfo.getMerchant_name() + "");
            distanceText.setText(stationInfo.getDistance() + "公里");
            addressText.setText(stationInfo.getDistrict() + stationInfo.getBusiness_address());
            String logoUrl = stationInfo.getLogo_image();
            Glide.with(this).load(logoUrl).into(logoImage);
            // Prices are held in hundredths: getPrice is truncated to int and divided by 100, so
            // 725.9 gives 725 and "7.25/L"; because the rounded value is turned back into a
            // double, 700 shows as "7.0", not "7.00".
            int newPrice = (int) stationInfo.getPrice();
            // The oil_price string is parsed as oldPrice, with newPrice as the default argument;
            // the discount is their difference in hundredths, so "780" against 725 gives "
            // 已降0.55".
            int oldPrice = NumberUtils.parseInt(stationInfo.getOil_price(), newPrice);
            String price = String.valueOf((double) newPrice / 100);
            BigDecimal bigDecimal = new BigDecimal(price);
            price = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
            priceText.setText(price + "/L");
            String discount = String.valueOf((oldPrice - newPrice) / 100.0);
            BigDecimal bigDecimalDiscount = new BigDecimal(discount);
            discount = bigDecimalDiscount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
            discountText.setText(" 已降" + discount);
            // 是否支持支付
            if (stationInfo.getPayable() == 1) {
                payableView.setVisibility(View.VISIBLE);
            } else {
                payableView.setVisibility(View.GONE);
            }
            // 是否有限时折扣
            if (stationInfo.getLimit_discount() == 1) {
                limitDiscountView.setVisibility(View.VISIBLE);
                // The refresh loop rewrites this text each second, which gives a live countdown.
                limitTimeText.setText(formatRemainingTime(stationInfo));
            } else {
                limitDiscountView.setVisibility(View.GONE);
            }
            detailView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a fixed starting center at zoom 14, enables the my-location layer and registers the
     * listeners for map movement and marker taps.
     */
    public final void initMap() {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(new LatLng(31.925473, 120.310506)).zoom(14f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        baiduMap.setMyLocationEnabled(true); // 显示定位点
        mapView.showZoomControls(false);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus status) {
            }

            public void onMapStatusChangeFinish(MapStatus status) {
                // When a pan or zoom ends, the new center is sent as event "oilLoad" with lat and
                // lng strings; any exception, including a null MainActivity.instance, is printed
                // and ignored.
                LatLng latLng = status.target;
                Log.i("OilMapActivity", "选中:（" + latLng.latitude + "," + latLng.longitude + ")");
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("event", "oilLoad");
                eventMap.put("lat", latLng.latitude + "");
                eventMap.put("lng", latLng.longitude + "");
                try {
                    MainActivity.instance.sendEventToFlutter(eventMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The previously selected marker, if any, is redrawn with the normal layout before
                // the tapped one gets the selected layout, so only one marker looks selected.
                if (selectedMarker != null) {
                    View markerView = LayoutInflater.from(OilMapActivity.this).inflate(R.layout.activity_station_marker,
                            null);
                    try {
                        Bundle bundle = selectedMarker.getExtraInfo();
                        OilList stationItem = (OilList) bundle.getSerializable("station");
                        fillMarkerView(markerView, stationItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                }
                View markerView = LayoutInflater.from(OilMapActivity.this)
                        .inflate(R.layout.activity_station_marker_selected, null);
                try {
                    Bundle bundle = marker.getExtraInfo();
                    OilList stationItem = (OilList) bundle.getSerializable("station");
                    fillMarkerView(markerView, stationItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                // The marker must be recorded before the message is sent, because the handler
                // renders whatever selectedMarker holds when it runs.
                selectedMarker = marker;
                // An immediate message shows the panel at once and starts the one-second loop.
                refreshHandler.sendEmptyMessage(0);
                return false;
            }
        });
    }

    /**
     * Writes name and price into an inflated marker layout that must contain markerPriceText and
     * markerNameText; the price uses the panel's hundredths conversion, so 689 gives "￥6.89/L".
     */
    public final void fillMarkerView(View view, OilList stationItem) {
        TextView priceText = (TextView) view.findViewById(R.id.markerPriceText);
        TextView nameText = (TextView) view.findViewById(R.id.markerNameText);
        String name = stationItem.getMerchant_name();
        nameText.setText(name);
        double yuan = (double) ((int) stationItem.getPrice()) / 100;
        String price = String.valueOf(yuan);
        BigDecimal bigDecimal = new BigDecimal(price);
        price = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        priceText.setText("￥" + price + "/L");
    }

    /**
     * 添加站点标记
     */
    public final void addStationMarkers() {
        // clear removes every overlay, so old markers vanish before the list is drawn again.
        baiduMap.clear();
        if (stations != null && stations.size() > 0) {
            for (OilList stationItem : stations) {
                String location = stationItem.getLocation();
                if (location != null && !location.equals("")) {
                    // location is "lng,lat": the first part is longitude, the second latitude.
                    String[] parts = location.split(",");
                    double lng = Double.parseDouble(parts[0]);// 经度
                    double lat = Double.parseDouble(parts[1]);// 纬度
                    LatLng llA = new LatLng(lat, lng);
                    View markerView = LayoutInflater.from(this).inflate(R.layout.activity_station_marker, null);
                    fillMarkerView(markerView, stationItem);
                    // fromView turns the view into a bitmap at this point, so later changes to the
                    // view do not reach the marker; the tap handler therefore inflates a fresh
                    // view and calls setIcon.
                    BitmapDescriptor markerBitmap = BitmapDescriptorFactory.fromView(markerView);
                    MarkerOptions option1 = new MarkerOptions().position(llA).icon(markerBitmap).zIndex(9)
                            .draggable(true);
                    option1.animateType(MarkerOptions.MarkerAnimateType.grow);
                    Marker marker = (Marker) baiduMap.addOverlay(option1);
                    Bundle bundle = new Bundle();
                    // The station travels with the marker so the tap handler and showStationInfo
                    // can read it back by the "station" key.
                    bundle.putSerializable("station", stationItem);
                    marker.setExtraInfo(bundle);
                }
            }
        }
    }

    /**
     * Offers navigation to the given point through whichever of three map apps are installed: with
     * none a toast is shown, with one it opens directly, and with several a picker appears.
     */
    public final void showNavigationChooser(final double latitude, final double longitude, final String name) {
        // Any picker still showing is dismissed first, so two are never stacked.
        if (chooserDialog != null && chooserDialog.isShowing()) {
            chooserDialog.dismiss();
            chooserDialog = null;
        }

        final boolean haveBaiduMap = MapAppUtils.isAppInstalled(this, "com.baidu.BaiduMap");
        final boolean haveGaodeMap = MapAppUtils.isAppInstalled(this, "com.autonavi.minimap");
        final boolean haveTencentMap = MapAppUtils.isAppInstalled(this, "com.tencent.map");
        if (!haveBaiduMap && !haveGaodeMap && !haveTencentMap) {
            Toast.makeText(this, "您未安装地图，无法导航", Toast.LENGTH_SHORT).show();
            return;
        }
        // mapNames keeps the same order as the dialog items, so the tapped index picks the
        // matching app name.
        final List<String> mapNames = new ArrayList<String>();
        if (haveBaiduMap) {
            mapNames.add("百度地图");
        }
        if (haveGaodeMap) {
            mapNames.add("高德地图");
        }
        if (haveTencentMap) {
            mapNames.add("腾讯地图");
        }

        int mapCount = mapNames.size();
        final String[] names = new String[mapCount];
        mapNames.toArray(names);
        if (mapCount == 1) {
            // 只有一款地图，直接打开
            MapAppUtils.openNavigation(names[0], this, latitude, longitude, name);
        } else {
            // 弹出对话框选择打开哪一款地图
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OilMapActivity.this.chooserDialog.dismiss();
                    MapAppUtils.openNavigation(mapNames.get(which), OilMapActivity.this, latitude, longitude, name);
                }
            });
            chooserDialog = builder.create();
            chooserDialog.show();
        }
    }

    /**
     * 调用地图app进行导航
     */
    public final void startNavigation() {
        // Runs only when the selected station has a location; the "lng,lat" string is split and
        // passed latitude first, with the merchant name as the destination label, and a
        // non-numeric part is printed with nothing opened.
        if (selectedStation != null && !TextUtils.isEmpty(selectedStation.getLocation())) {
            try {
                String[] parts = selectedStation.getLocation().split(",");
                String latStr = parts[1];// 纬度
                String lngStr = parts[0];// 经度
                String address = selectedStation.getMerchant_name();
                showNavigationChooser(Double.parseDouble(latStr), Double.parseDouble(lngStr), address);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_layout);
        // Order matters: views must exist before initMap uses baiduMap, and startLocation sets the
        // my-location configuration on that map.
        initViews();
        initMap();
        startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending refreshes are removed before the handler is dropped, so no queued message calls
        // showStationInfo after destroy.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler = null;
        // locationClient is null if startLocation threw before creating it.
        if (locationClient != null) {
            locationClient.stop();
        }
        mapView.onDestroy();
    }

    /**
     * 读取传入的站点列表并重新加载标记点
     * 
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String stationListJson = intent.getStringExtra("stations");
        // The list is cleared before parsing, so a missing or malformed payload leaves no stations
        // and reloadMarkers then clears the map.
        stations.clear();
        try {
            if (!TextUtils.isEmpty(stationListJson)) {
                Type typeToken = new TypeToken<List<OilList>>() {
                }.getType();
                List<OilList> stationList = gson.fromJson(stationListJson, typeToken);
                stations.addAll(stationList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reloadMarkers();
    }
}
