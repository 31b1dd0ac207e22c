/*
 * Takes a rider's trip, draws it on a map with a driving route, and either lists matching
 * free-ride drivers or shows the driver who accepted the order. With no "channel" extra it reads
 * the trip from intent extras and fetches recommendations; with channel "Edc-Accept" it reads the
 * trip and driver from the push extras, and a receiver registered here repeats that parsing for
 * pushes that arrive while the screen is open. Steps are sequenced through the main-thread
 * handler: message 3 fetches recommendations, message 2 builds map points, draws markers, starts
 * the route search and a two-minute timer, and message 1 chooses between publishing a special-car
 * request and a carpool. Every network callback copies a non-empty ACCESS-TOKEN response header
 * into AppConfig.accessToken, and all except the special-car publish call
 * DeviceTokenUtils.gettoken on code 1001. Phone actions go through an AndPermission request with
 * code 100, and the callAction field tells the grant callback which call to make.
 */
package com.cyrevik.app.carpool.edc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.FreeRecommendAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.FreeLineBean;
import com.cyrevik.app.map.MyListView;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.calendar.utils.CalendarUtils;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.widget.MapScroViewContainer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 电召页面
 */
public class CallFreeActivity extends BaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener,
        PageListScrollView.OnScrollToBottomListener {
    /**
     * Id of the list row whose phone number is wanted; deleteClickListener writes it and
     * getTokenYes reads it after the permission is granted.
     */
    private String selectedId;
    /**
     * Push notification id taken from the "notifactionId" extra; when present it is parsed as an
     * Integer and that notification is cleared from the tray.
     */
    private String notificationId;
    /**
     * Empty when the screen is opened with trip extras; "Edc-Accept" when it is opened from, or
     * later updated by, a driver-accepted push. The countdown's onFinish publishes only while this
     * is empty.
     */
    private String channel;
    private String extrasJson;
    /**
     * Driver mobile number from the push payload; dialed directly when callAction is "1".
     */
    private String driverPhone;
    /**
     * Snapshot of the tapped recommendation row; publishRoute builds its request entirely from it.
     */
    private FreeLineBean selectedLine;
    /**
     * Trip fields from the intent or the push payload; publishCarpool and publishPersonForCar send
     * them as they are.
     */
    private String origin;
    private String destination;
    private String originName;
    private String destinationName;
    private String departureTime;
    /**
     * Number of drivers notified, read from the rematch response's data field.
     */
    private String matchCount;
    /**
     * Info id returned by the special-car publish; the tv_cankam button opens the detail screen
     * only once this is set.
     */
    private String carpoolInfoId;
    private SimpleDraweeView headerImage;
    private TextView nickText;
    private TextView vintageText;
    private TextView platesText;
    private TextView priceText;
    private RatingBar ratingBar;
    private LinearLayout vehicleLayout;
    private LinearLayout cancelLayout;
    private LinearLayout nullLayout;
    private RelativeLayout publishLayout;
    private TextView callDriverView;
    private TextView cancelView;
    private TextView statusText;
    private TextView hintText;
    private EDCACCEPTMessageReceiver messageReceiver;               //电召接单推送Receiver
    /**
     * "1" means dial driverPhone, "2" means fetch the number for selectedId. It must be set before
     * the permission request starts, because the grant callback branches on it.
     */
    private String callAction;

    private CircleImageView avatarView;                             //头像
    private TextView routeText;                                     //路线
    private TextView startText;                                     //起点
    private TextView endText;                                       //终点
    private TextView startTimeText;                                 //表单里的开始时间
    private TextView nameText;                                      //名字
    private String avatarUrl;                                       //头像地址
    private String userName;                                        //用户名
    /**
     * Set in onCreate before initViews runs; the network callbacks and UserInfoCache lookups use
     * it.
     */
    private Context context;
    private MapView mapView;
    /**
     * Obtained lazily from mapView in initMap, so it stays null until handler message 2 has run.
     */
    private AMap aMap;
    private RouteSearch routeSearch;
    private DriveRouteResult routeResult;
    /**
     * Null until message 2 parses the coordinate strings; searchRouteResult returns early while
     * startPoint is null.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    /**
     * Raw coordinate strings. They are sent unchanged in the recommend and publish requests and
     * parsed to doubles only for the map.
     */
    private String startLng;
    private String startLat;
    private String endLng;
    private String endLat;
    private MyListView listView;                                    //列表
    private PageListScrollView scrollView;
    private MapScroViewContainer mapContainer;
    private FreeRecommendAdapter adapter;
    private String orderId;                                         //订单id
    private final int routeType = 2;                                //固定为2
    private ProgressDialog progressDialog = null;
    /**
     * A page holding fewer rows than this ends paging in finishLoading.
     */
    private int pageSize = 10;
    private int page = 1;
    private boolean hasMore = true;
    /**
     * Row count of the last fetched page, compared with pageSize in finishLoading.
     */
    private int listSize = 10;
    /**
     * Rows shown by the adapter, which receives this list at construction. Code here mutates it
     * and then calls notifyDataSetChanged.
     */
    protected List<JSONObject> lines = new ArrayList<>();
    /**
     * Set to true only in appendLines, when a fetched row has "types" equal to "5"; message 1
     * reads it to choose which request to publish.
     */
    private Boolean accepted = false;
    /**
     * Created during field initialisation on the main thread, so messages run on the main looper
     * in the order sent. In the trip-extras path, message 3 is queued before message 2.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Sent by appendLines after each page is added. If no row was marked, every
                    // panel is hidden and a special-car request is published, which opens the
                    // detail screen and finishes this one on success; otherwise the rider's own
                    // trip is published as a carpool.
                    if (!accepted) {
                        statusText.setText("暂无同线路司机");
                        hintText.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.GONE);
                        vehicleLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        cancelLayout.setVisibility(View.GONE);
                        publishLayout.setVisibility(View.GONE);
                        publishPersonForCar();                                          //直接招专车
                    } else {
                        publishCarpool();
                    }
                    break;
                case 2:
                    // If a coordinate string is missing or malformed the parse throws and the
                    // points stay null, so addMarkers catches the error and searchRouteResult
                    // shows the locating toast instead of searching.
                    try {
                        startPoint = new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng));
                        endPoint = new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // initMap must run before searchRouteResult, because it creates routeSearch
                    // and registers this activity as the listener that receives the route result.
                    initMap();                                                           //初始化地图
                    addMarkers();
                    searchRouteResult(routeType, RouteSearch.DrivingDefault);                                      //展示起点终点
                    // Starts the 120-second countdown. In the push path onFinish sees a non-empty
                    // channel and publishes nothing.
                    countDownTimer.start();                                               //倒计时
                    break;
                case 3:
                    requestRecommend();
                    break;
            }
        }
    };
    /**
     * Handles a tap on a recommended line by publishing a matching route and booking it.
     */
    private FreeRecommendAdapter.ItemClickListener itemClickListener = new FreeRecommendAdapter.ItemClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            int selectedLine = adapter.getSeclection();
            // Taps are ignored while the adapter selection equals 10. This handler and the
            // tv_publish button both set it to 10, so only one publish goes out from the list
            // until the selection changes.
            if (selectedLine != 10) {
                statusText.setText("平台已通知顺风车司机，请耐心等待");

                try {
                    JSONObject item = lines.get(position);
                    try {
                        // Copies the row into a FreeLineBean. A missing field or a non-numeric
                        // coordinate throws here and is caught, so nothing is published for that
                        // row.
                        CallFreeActivity.this.selectedLine = new FreeLineBean();          //存入实体类
                        CallFreeActivity.this.selectedLine.setId(item.getString("id"));
                        CallFreeActivity.this.selectedLine.setUser_id(item.getString("user_id"));
                        CallFreeActivity.this.selectedLine.setDuration(item.getString("duration"));
                        // For a "duration" of "0" the "departure" value is converted by
                        // DateUtils2.getTime. Otherwise "dptime" is kept as a time of day, and
                        // publishRoute later adds a date to it.
                        if (item.getString("duration").equals("0")) {
                            CallFreeActivity.this.selectedLine.setDptime(DateUtils2.getTime(item.getString("departure")));
                        } else {
                            CallFreeActivity.this.selectedLine.setDptime(item.getString("dptime"));
                        }
                        CallFreeActivity.this.selectedLine.setOrigin(item.getString("origin"));
                        CallFreeActivity.this.selectedLine.setOname(item.getString("oname"));
                        CallFreeActivity.this.selectedLine.setDestination(item.getString("destination"));
                        CallFreeActivity.this.selectedLine.setDname(item.getString("dname"));
                        CallFreeActivity.this.selectedLine.setOlng(Double.valueOf(item.getString("olng")));
                        CallFreeActivity.this.selectedLine.setOlat(Double.valueOf(item.getString("olat")));
                        CallFreeActivity.this.selectedLine.setDlng(Double.valueOf(item.getString("dlng")));
                        CallFreeActivity.this.selectedLine.setDlat(Double.valueOf(item.getString("dlat")));
                        adapter.setSeclection(10);                          //刷新列表
                        adapter.notifyDataSetChanged();

                        publishLayout.setVisibility(View.GONE);
                        // publishRoute posts the route and, on success, books it through
                        // requestDestine with the returned id; the timer restarts alongside.
                        publishRoute();
                        countDownTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Adds every row of the page to lines. Any row whose "types" is "5" hides the publish panel
     * and sets accepted. Message 1 is queued at the end, so each non-empty page leads to a publish
     * decision.
     */
    private void appendLines(JSONArray lis) {
        for (int m = 0; m < lis.size(); m++) {
            JSONObject jsonObject = lis.getJSONObject(m);
            lines.add(jsonObject);

            if (jsonObject.getString("types").equals("5")) {
                publishLayout.setVisibility(View.GONE);
                accepted = true;
            }
        }
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessage(1);
    }

    /**
     * Stores the row id, sets callAction to "2" and requests CALL_PHONE. On grant, getTokenYes
     * asks the server for that row's phone number and opens the dialer with it.
     */
    private FreeRecommendAdapter.DeleteClickListener deleteClickListener = new FreeRecommendAdapter.DeleteClickListener() {
        @Override
        public void delOnClick(int position, View v) {
            try {
                JSONObject item = lines.get(position);
                selectedId = item.getString("id");
                callAction = "2";

                AndPermission.with(CallFreeActivity.this)
                        .requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(CallFreeActivity.this) // 设置监听。
                        // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；这样避免用户勾选不再提示，导致以后无法申请权限。
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CallFreeActivity.this).setTitle("友好提醒").setMessage("允许”乐途出行“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .start();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * GETs the given endpoint with the id. On code 0 the response's data field is the phone number
     * passed to dialPhone; network failures are ignored.
     */
    private void requestWithId(String id, String url) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Header names are compared exactly with "ACCESS-TOKEN"; a non-empty value
                // replaces the global token that later requests use.
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                // The body is decoded with the platform default charset before it is parsed as
                // JSON.
                String infoJson = new String(responseBody);

                JSONObject data = JSON.parseObject(infoJson);
                int code = data.getIntValue("code");
                if (code == 0) {
                    String phone = data.getString("data");
                    dialPhone(phone);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

    /**
     * Binds the views, registers the accept receiver and fills the screen from one of two sources,
     * then always queues message 2 to set up the map.
     */
    private void initViews() {
        routeText = (TextView) findViewById(R.id.route_content);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        startText = (TextView) findViewById(R.id.tv_start);                                 //列表的起点
        endText = (TextView) findViewById(R.id.tv_end);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);

        // Avatar and name come from the cached profile and are shown only when the cached "login"
        // flag is true.
        avatarUrl = UserInfoCache.getInstance(context).getUserInfo("avatar");
        userName = UserInfoCache.getInstance(context).getUserInfo("username");
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
            nameText.setText(userName);
            AppConfig.imageLoader.displayImage(avatarUrl, avatarView);
        }

        channel = getIntent().getStringExtra("channel");
        extrasJson = getIntent().getStringExtra("extras");
        notificationId = getIntent().getStringExtra("notifactionId");
        if (!StringUtils.isEmpty(notificationId)) {
            JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
        }

        //动态注册接单成功Receiver
        messageReceiver = new EDCACCEPTMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority matters only for ordered broadcasts; the action string must match the one
        // tested in EDCACCEPTMessageReceiver.onReceive.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.cyrevik.app.EDCACCEPTMESSAGERECEIVED_ACTION");
        // On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, below that
        // with the app's signature permission, so only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        findViewById(R.id.tv_publish).setOnClickListener(this);                                     //发布接单
        findViewById(R.id.tv_cankam).setOnClickListener(this);                                      //去找那车

        statusText = (TextView) findViewById(R.id.tv_tuijian);
        hintText = (TextView) findViewById(R.id.tv_sm);

        vehicleLayout = (LinearLayout) findViewById(R.id.ll_vehicle);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        nullLayout = (LinearLayout) findViewById(R.id.ll_null);
        publishLayout = (RelativeLayout) findViewById(R.id.rl_publish);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
        priceText = (TextView) findViewById(R.id.tv_price);
        nickText = (TextView) findViewById(R.id.tv_nick);
        vintageText = (TextView) findViewById(R.id.tv_vintage);
        platesText = (TextView) findViewById(R.id.tv_plates);
        callDriverView = (TextView) findViewById(R.id.tv_calldriver);
        cancelView = (TextView) findViewById(R.id.tv_canclexinchen);
        callDriverView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollToBottomListener(this);

        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(scrollView);

        listView = (MyListView) findViewById(R.id.listview);
        listView.setFocusable(false);
        adapter = new FreeRecommendAdapter(context, lines, itemClickListener, deleteClickListener);
        listView.setAdapter(adapter);

        // No channel: the trip comes from plain intent extras, the recommendation list is shown
        // and the driver and cancel panels are hidden.
        if (StringUtils.isEmpty(channel)) {
            startLng = getIntent().getStringExtra("LngA");
            startLat = getIntent().getStringExtra("LatA");
            endLng = getIntent().getStringExtra("LngB");
            endLat = getIntent().getStringExtra("LatB");

            origin = getIntent().getStringExtra("origin");
            destination = getIntent().getStringExtra("destination");
            originName = getIntent().getStringExtra("oname");
            destinationName = getIntent().getStringExtra("dname");
            departureTime = getIntent().getStringExtra("time");

            vehicleLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            publishLayout.setVisibility(View.GONE);
            nullLayout.setVisibility(View.GONE);

            // Queued before message 2 (sent at the end of this method), so the recommendation
            // request goes out before the map is set up.
            handler.sendEmptyMessage(3);

            startText.setText(origin);
            endText.setText(destination);
            startTimeText.setText(departureTime);
        } else {
            try {
                // Push path. Any parse failure, such as a missing "carpool" or "driver" object, is
                // caught, and the fields that follow are left unset.
                JSONObject jsonObject = JSON.parseObject(extrasJson);

                if (channel.equals("Edc-Accept")) {
                    JSONObject order = jsonObject.getJSONObject("carpool");
                    JSONObject driver = jsonObject.getJSONObject("driver");
                    orderId = order.getString("id");
                    startLng = order.getString("olng");
                    startLat = order.getString("olat");
                    endLng = order.getString("dlng");
                    endLat = order.getString("dlat");
                    origin = order.getString("origin");
                    destination = order.getString("destination");
                    originName = order.getString("oname");
                    destinationName = order.getString("dname");
                    // The push carries the departure in a form that DateUtils2.getTime converts
                    // before it is shown and sent.
                    departureTime = DateUtils2.getTime(order.getString("departure"));
                    driverPhone = driver.getString("mobile");
                    vehicleLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    publishLayout.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.GONE);

                    statusText.setText("司机已接单");
                    priceText.setText(order.getString("price") + "元");
                    // Float.parseFloat throws on a null or non-numeric score, and the catch below
                    // then skips the rest of the driver panel.
                    ratingBar.setRating(Float.parseFloat(driver.getString("score")));
                    platesText.setText("车牌号 ： " + driver.getString("plates"));
                    vintageText.setText(driver.getString("vintage"));
                    headerImage.setImageURI(driver.getString("member_avatar"));
                    nickText.setText(driver.getString("name"));

                    // The timer has not been started yet at this point; message 2 starts it
                    // afterwards, but onFinish does nothing because channel is set.
                    countDownTimer.cancel();

                    if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
                        nameText.setText(userName);
                        AppConfig.imageLoader.displayImage(avatarUrl, avatarView);
                    }
                    //地址信息
                    startText.setText(origin);
                    endText.setText(destination);
                    startTimeText.setText(departureTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent on both paths, so the map, markers and route are always attempted.
        handler.sendEmptyMessage(2);
    }

    /**
     * Places the start and end icons at the parsed points; a null point makes the conversion or
     * marker call fail inside the catch.
     */
    private void addMarkers() {
        try {
            aMap.addMarker(new MarkerOptions().position(CoordinateUtils.convertToLatLng(startPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
            aMap.addMarker(new MarkerOptions().position(CoordinateUtils.convertToLatLng(endPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //约单
    private void requestDestine(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);

        String url = "https://cabs.carpool.example/mobile/info/edc/destine";

        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String infoJson = new String(responseBody);

                JSONObject data = JSON.parseObject(infoJson);
                int code = data.getIntValue("code");
                if (code == 0) {
                    showToast2("约单成功，请耐心等待");
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        setMapListeners();

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    //拨打电话
    private void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Routes map clicks, marker clicks and info window events to this activity.
     */
    private void setMapListeners() {
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    //发布重新匹配
    private void requestRematch(String id) {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("id", id);

        String url = "https://cabs.carpool.example/mobile/info/edc/rematch";

        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String infoJson = new String(responseBody);
                try {
                    JSONObject data = JSON.parseObject(infoJson);
                    int code = data.getIntValue("code");
                    // Read before the code check. For data "3" the status reads
                    // "平台已通知给3名司机......请耐心等待" with the number coloured by setNumColor; for "0" a
                    // fixed message is shown instead.
                    matchCount = data.getString("data");
                    if (code == 0) {
                        publishLayout.setVisibility(View.GONE);                                      //发布成功后的界面
                        if ("0".equals(matchCount)) {
                            statusText.setText("平台已通知顺风车司机，请耐心等待");
                        } else {
                            statusText.setText(StringUtils.setNumColor("平台已通知给" + matchCount + "名司机......请耐心等待"));
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Reuses one dialog across searches; it is cancelable and is dismissed when the drive route
     * result arrives.
     */
    private void showProgress() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs 120000 ms with one-second ticks. onTick turns the remaining milliseconds into whole
     * seconds, for example 119500 into 119.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long l) {
            String time = String.valueOf((int) (l / 1000));
        }

        @Override
        public void onFinish() {
            // Only in the trip-extras path does the timeout fall back to a special-car request;
            // after a push has set channel, it does nothing.
            if (StringUtils.isEmpty(channel)) {
                publishPersonForCar();
            }
        }
    };

    /**
     * Called for request code 100 when the permission is refused. The settings dialog appears only
     * if the user has chosen never to be asked again; otherwise nothing is shown.
     */
    @PermissionNo(value = 100)
    private void getTokenNo(List<String> permission) {
        if (AndPermission.hasAlwaysDeniedPermission(CallFreeActivity.this, permission)) {
            AndPermission.defaultSettingDialog(CallFreeActivity.this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Called for request code 100 on grant. It uses callAction to choose between dialing the known
     * driver number and fetching a row's number.
     */
    @PermissionYes(value = 100)
    private void getTokenYes(List<String> permission) {
        if (callAction.equals("1")) {
            dialPhone(driverPhone);
        } else if (callAction.equals("2")) {
            requestWithId(selectedId, "https://cabs.carpool.example/mobile/info/edc/telephone");
        }
    }

    /**
     * Fetches recommendations for the trip's coordinates and departure, at the current page with a
     * fixed page size of "10".
     */
    private void requestRecommend() {
        RequestParams params = new RequestParams();
        params.put("olng", startLng);
        params.put("olat", startLat);
        params.put("dlng", endLng);
        params.put("dlat", endLat);
        params.put("departure", departureTime);
        params.put("page", page);
        params.put("pagesize", "10");

        String url = "https://cabs.carpool.example/mobile/info/edc/recommend";

        params.toString();
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String infoJson = new String(responseBody);

                try {
                    JSONObject data = JSON.parseObject(infoJson);
                    int code = data.getIntValue("code");
                    if (code == 0) {
                        JSONObject obj = data.getJSONObject("data");
                        JSONArray lis = obj.getJSONArray("list");
                        // An empty or missing list on page 1 clears the rows, shows the no-driver
                        // status and publishes a special-car request. An empty later page changes
                        // nothing.
                        if (lis == null || lis.size() == 0) {
                            if (page == 1) {
                                lines.clear();
                                adapter.notifyDataSetChanged();

                                statusText.setText("暂无同线路司机");
                                hintText.setVisibility(View.GONE);
                                nullLayout.setVisibility(View.GONE);
                                vehicleLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                cancelLayout.setVisibility(View.GONE);
                                publishLayout.setVisibility(View.GONE);
                                publishPersonForCar();                                          //直接招专车
                            }
                            return;
                        }

                        // For example, a first page of 4 rows replaces the list, and because 4 is
                        // less than 10, finishLoading marks the end and resets page to 1.
                        listSize = lis.size();
                        if (page == 1) {
                            lines.clear();
                            appendLines(lis);
                            if (listSize < pageSize)
                                finishLoading();
                        } else {
                            appendLines(lis);
                            if (listSize < pageSize) {
                                finishLoading();
                            }
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Marks the end of paging only when the last page was short: hasMore becomes false, the list
     * shows load-complete, and page goes back to 1.
     */
    private void finishLoading() {
        if (listSize < pageSize) {
            hasMore = false;
            listView.loadComplete();
            page = 1;
        }
    }

    /**
     * Required by PageListScrollView.OnScrollToBottomListener; its body is empty, so reaching the
     * bottom sends no request.
     */
    @Override
    public void onScrollBottomListener(boolean loadMore) {
    }

    //发布顺风车
    private void publishRoute() {
        RequestParams params = new RequestParams();
        params.put("user_id", selectedLine.getUser_id());
        params.put("origin", selectedLine.getOrigin());
        params.put("olng", selectedLine.getOlng());
        params.put("olat", selectedLine.getOlat());
        params.put("destination", selectedLine.getDestination());
        params.put("dlng", selectedLine.getDlng());
        params.put("dlat", selectedLine.getDlat());

        // A recurring line has only a time of day. With dptime "08:30" the departure is today's
        // date, a space and "08:30" when compare_date2 returns 1, otherwise tomorrow's date with
        // the same time.
        if (selectedLine.getDuration().equals("0")) {
            params.put("departure", selectedLine.getDptime());
        } else {
            // 今天的出发时间已过则改用明天
            if (DateUtils2.compare_date2(CalendarUtils.date() + " " + selectedLine.getDptime(), DateUtils2.getNowtime()) == 1) {
                params.put("departure", CalendarUtils.date() + " " + selectedLine.getDptime());
            } else {
                params.put("departure", DateUtils2.getTomorrowDate() + " " + selectedLine.getDptime());
            }
        }

        // The contact name and phone come from the cached profile, not from the selected row.
        params.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
        params.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));

        params.put("oname", selectedLine.getOname());
        params.put("dname", selectedLine.getDname());

        String url = "https://cabs.carpool.example/mobile/info/cfp/publish";

        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String infoJson = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(infoJson);
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String id = data.getString("id");
                    requestDestine(id);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    //取消
    private void cancelOrder() {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        String url = "https://cabs.carpool.example/mobile/info/edc/cancel";
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String infoJson = new String(responseBody);

                JSONObject data = JSON.parseObject(infoJson);
                int code = data.getIntValue("code");
                if (code == 0) {
                    showToast2("取消订单");
                    finish();
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else if (code == 1050) {
                    finish();
                    showToast2("行程未创建");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("取消订单失败");
            }
        });
    }

    /**
     * Publishes the rider's own trip using the fields read in initViews. The returned id becomes
     * orderId, so cancelOrder and requestRematch both target this order.
     */
    private void publishCarpool() {
        RequestParams params = new RequestParams();
        params.put("origin", origin);
        params.put("oname", originName);
        params.put("olng", startLng);
        params.put("olat", startLat);
        params.put("destination", destination);
        params.put("dname", destinationName);
        params.put("dlng", endLng);
        params.put("dlat", endLat);
        params.put("departure", departureTime);
        params.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
        params.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));

        String url = "https://cabs.carpool.example/mobile/info/cfp/publish";

        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String infoJson = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(infoJson);
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    orderId = data.getString("id");                                                             //发布接单成功，进行重新匹配
                    requestRematch(orderId);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    //专车
    private void publishPersonForCar() {
        RequestParams params = new RequestParams();
        params.put("origin", origin);
        params.put("olng", startLng);
        params.put("olat", startLat);
        params.put("destination", destination);
        params.put("dlng", endLng);
        params.put("dlat", endLat);
        params.put("departure", departureTime);
        params.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
        params.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));

        params.put("oname", originName);
        params.put("dname", destinationName);

        String url = "https://cabs.carpool.example/mobile/info/pfc/publish";

        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String infoJson = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(infoJson);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        //跳转到详情页面
                        carpoolInfoId = data.getString("infoid");

                        Intent intent = new Intent();
                        intent.setClass(context, PersonForCarDetailActivity.class);
                        intent.putExtra("id", carpoolInfoId);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "");
            }
        });
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null from both info-window callbacks leaves the map with its default info
        // window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Dispatches the four buttons bound in initViews by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:                                                                   //发布接单
                // Setting selection 10 stops list taps from publishing a second request while this
                // carpool publish is in flight.
                adapter.setSeclection(10);                                                          //刷新列表
                adapter.notifyDataSetChanged();

                publishLayout.setVisibility(View.GONE);
                publishCarpool();
                countDownTimer.start();
                break;
            case R.id.tv_calldriver:                                                                //拨打司机电话
                // Set before the permission request, because the grant callback reads it to dial
                // driverPhone.
                callAction = "1";
                AndPermission.with(CallFreeActivity.this)
                        .requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(CallFreeActivity.this) // 设置监听。
                        // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；这样避免用户勾选不再提示，导致以后无法申请权限。
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CallFreeActivity.this).setTitle("友好提醒").setMessage("允许”乐途出行“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .start();

                break;
            case R.id.tv_canclexinchen:                                                             //取消行程
                cancelOrder();
                break;
            // Has no effect until a special-car publish has stored carpoolInfoId.
            case R.id.tv_cankam:                                                                    //专车状态页面，点击去看详情
                if (!StringUtils.isEmpty(carpoolInfoId)) {
                    Intent intent = new Intent();
                    intent.setClass(context, PersonForCarDetailActivity.class);
                    intent.putExtra("id", carpoolInfoId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate must receive the saved state before the map is used, and context must
        // be set before initViews, which passes it to the cache, adapter and callbacks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_free);

        MapView mapView = (MapView) findViewById(R.id.mapView);
        this.mapView = mapView;
        mapView.onCreate(savedInstanceState);
        context = this;
        initViews();
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        dismissProgress();
        // Clears everything already on the map before the overlay is drawn, so repeated results do
        // not stack.
        aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    routeResult = result;
                    final DrivePath drivePath = routeResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    RouteOverlay routeOverlay = new RouteOverlay(context, aMap, drivePath, routeResult.getStartPos(),
                            routeResult.getTargetPos(), null);
                    routeOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    routeOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    // removeFromMap runs before addToMap so this overlay never draws twice;
                    // zoomToSpan then fits the camera to the route.
                    routeOverlay.removeFromMap();
                    routeOverlay.addToMap();
                    routeOverlay.zoomToSpan();

                    // Distance is in metres and becomes fractional kilometres, for example 12345
                    // becomes 12.345. Duration in seconds is divided as a long, so 1530 gives 25
                    // minutes.
                    float distance = drivePath.getDistance() / 1000;
                    long time = drivePath.getDuration() / 60;
                    routeText.setText("里程：" + distance + "km    时间：约" + time + "分钟");
                } else if (result != null && result.getPaths() == null) {
                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                showToast2("对不起，没有搜索到相关数据！");
            }
        } else {
            showToast2(errorCode + "");
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onFinish from publishing after the screen is gone;
        // unregistering pairs with the registration in initViews.
        super.onDestroy();
        mapView.onDestroy();
        countDownTimer.cancel();
        unregisterReceiver(messageReceiver);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(int routeType, int mode) {
        if (startPoint == null) {
            showToast2("定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            showToast2("终点未设置");
        }
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        if (routeType == 2) {// 驾车路径规划
            // 第一个参数表示路径规划的起点和终点，
            // 第二个参数表示驾车模式，
            // 第三个参数表示途经点，
            // 第四个参数表示避让区域，
            // 第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");

            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * Updates the screen when a driver-accepted broadcast arrives while it is open. It is
     * registered in initViews and unregistered in onDestroy.
     */
    public class EDCACCEPTMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyrevik.app.EDCACCEPTMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                // Overwriting channel with the push's value also stops the pending countdown from
                // publishing a special-car request.
                channel = intent.getStringExtra("channel");
                String extras = intent.getStringExtra("extras");
                notificationId = intent.getStringExtra("notifactionId");
                if (!StringUtils.isEmpty(notificationId)) {
                    JPushInterface.clearNotificationById(CallFreeActivity.this, Integer.valueOf(notificationId));
                }

                try {
                    JSONObject jsonObject = JSON.parseObject(extras);

                    // Same driver-panel fill as the push path in initViews, except that origin,
                    // destination and departureTime are not reassigned here, so the address texts
                    // keep the values already held.
                    if (channel.equals("Edc-Accept")) {
                        JSONObject order = jsonObject.getJSONObject("carpool");
                        JSONObject driver = jsonObject.getJSONObject("driver");
                        orderId = order.getString("id");
                        startLng = order.getString("olng");
                        startLat = order.getString("olat");
                        endLng = order.getString("dlng");
                        endLat = order.getString("dlat");
                        driverPhone = driver.getString("mobile");
                        vehicleLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        cancelLayout.setVisibility(View.VISIBLE);
                        publishLayout.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.GONE);

                        statusText.setText("司机已接单");
                        priceText.setText(order.getString("price") + "元");
                        ratingBar.setRating(Float.parseFloat(driver.getString("score")));
                        platesText.setText("车牌号 ： " + driver.getString("plates"));
                        vintageText.setText(driver.getString("vintage"));
                        headerImage.setImageURI(driver.getString("member_avatar"));
                        nickText.setText(driver.getString("name"));

                        // Stops the countdown, since a driver has taken the order.
                        countDownTimer.cancel();

                        if (UserInfoCache.getInstance(CallFreeActivity.this.context).getBooleanValue("login")) {
                            nameText.setText(userName);
                            AppConfig.imageLoader.displayImage(avatarUrl, avatarView);
                        }
                        //地址信息
                        startText.setText(origin);
                        endText.setText(destination);
                        startTimeText.setText(departureTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
