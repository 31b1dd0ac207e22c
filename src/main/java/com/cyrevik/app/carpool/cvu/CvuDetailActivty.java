/*
 * Shows one ride order, either an express car ("cvu") or a taxi ("txi"), chosen by the intent
 * extras. initViews reads the extras and requests the order detail. A successful detail response
 * fills the order fields, then posts handler message 1 to load the driver and vehicle card, and
 * message 2 to place start and end markers and search a driving route whose distance and time are
 * printed. The buttons rate, pay, cancel, open the police screen or dial a number after a
 * CALL_PHONE permission request. Every server callback copies a non-empty ACCESS-TOKEN header into
 * AppConfig.accessToken, and a body code of 1001 calls DeviceTokenUtils.gettoken.
 */
package com.cyrevik.app.carpool.cvu;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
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
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.acutill.PoliceActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.List;

import org.apache.http.Header;

/**
 * 快车-行程详情
 *
 */
public class CvuDetailActivty extends BaseActivity implements View.OnClickListener, AMapLocationListener,AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,RouteSearch.OnRouteSearchListener{
    //定位
    private AMapLocationClient locationClient;//定位
    /**
     * Configured in initLocation for a single high-accuracy fix with address and no cache.
     */
    private AMapLocationClientOption locationOption;//定位

    /**
     * visibleLayout is shown only when the order's user_id is not "0". payLayout is hidden along
     * with visibleContainer when the status extra is "2".
     */
    private RelativeLayout visibleLayout,payLayout;//车辆信息区域、支付
    /**
     * Made visible once vehicle data arrives, and hidden when the info request returns body code
     * 404.
     */
    private RelativeLayout vehicleLayout;
    private LinearLayout visibleContainer;

    /**
     * Null until initMap runs, which happens only after the order detail arrives through handler
     * message 2.
     */
    private AMap aMap;//地图对象
    private MapView mapView;
    /**
     * Rebuilt in every initMap call with this activity as listener, so drive results land in
     * onDriveRouteSearched.
     */
    private RouteSearch routeSearch;
    /**
     * Holds the last successful drive result; only its first path is drawn.
     */
    private DriveRouteResult driveRouteResult; //驾车路线数据
    /**
     * Built from originLat/originLng in handler message 2. searchRouteResult refuses to search
     * while this is still null.
     */
    private LatLonPoint originPoint; //开始坐标
    private LatLonPoint destPoint; //终点坐标


    private TextView tvTitle,tvPublishTime;
    private TextView tvStart,tvEnd,tvStartTime;//起点、终点、出发时间
    private TextView tvNick,tvVintage,tvPlates;//车主昵称、车龄、车牌号
    private TextView tvRouteContent;//路线信息
    private RatingBar ratingBarScore,ratingBarSmall;//评分星
    private EditText contentEdit;//评价内容
    private SimpleDraweeView headerImage;//头像
    private ImageView backIcon;

    private String channel;
    private String extras;
    /**
     * Parsed as an int so the matching push notification can be cleared when this screen opens.
     */
    private String notificationId;


    private final int routeType=2;//2：驾车
    /************简单所需的数据字段****************/
    private String category;//类别
    /**
     * Sent as "id" to the detail, phone, cancel and score requests, and passed on to the police
     * screen.
     */
    private String orderId;//订单id
    /**
     * The value "2" hides the rating container and the pay area in initViews.
     */
    private String orderStatusFlag;//订单状态标志
    private String orderState;//订单状态
    private String origin;//起点名称
    private String destination;//终点名称
    /**
     * Written both by onLocationChanged and by the order detail ("olng"/"olat"). The route start
     * uses whatever values they hold when handler message 2 runs.
     */
    private String originLng,originLat;//起点经纬度
    private String destLng,destLat;//终点经纬度
    /**
     * "0" makes a granted permission dial the fixed number, and "1" fetches the driver's phone
     * first. It is set by the click that starts the request.
     */
    private String callType;//拨打电话类型

    /**
     * Taken from the detail response's "user_id" and sent as "userid" for the driver info. The
     * value "0" means no vehicle card is loaded.
     */
    private String userId;//用户id
    private String tips;//那一种出行方式
    /**
     * orderPrice and orderSn are handed to the payment screen as "money" and "order".
     */
    private String orderPrice;//订单价格
    private String orderSn;//订单编号
    /**
     * Passed to the police screen as "cate"; it is kept apart from category, which comes from the
     * intent.
     */
    private String orderCate;//订单类型

    private Context context;

    /**
     * Created on first use and reused by each later showProgress call.
     */
    private ProgressDialog progressDialog = null;//搜索时进度条

    /**
     * When "1", the back, cancel and score-success paths start MainActivity instead of only
     * finishing this screen.
     */
    private String typeBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate must receive the saved state before the map is used. initViews then
        // starts the order request, and initLocation starts a single location fix.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvu_detail);
        context=this;
        mapView = (MapView)findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        initViews();
        initLocation();
    }
    /**
     * Builds the start/end pair from originPoint and destPoint. Only routeType 2 sends a query, an
     * asynchronous drive search whose result arrives in onDriveRouteSearched.
     */
    public void searchRouteResult(int routeType, int mode) {
        // Returns before showing progress, so no dialog is left open while there is no start
        // point.
        if (originPoint == null) {
            showToast2("定位中，稍后再试...");
            return;
        }
        if (destPoint == null) {
            showToast2("终点未设置");

        }
        // Shown before the async query. onDriveRouteSearched hides it whatever the result code.
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                originPoint, destPoint);
        if (routeType == 2) {// 驾车路径规划
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                    mode, null,
                    null, "");
            // mode comes from the caller; the handler passes RouteSearch.DrivingDefault.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed along with the activity. The location client is stopped and
        // released only if initLocation created it.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    /**
     * Returning null here and from getInfoContents leaves marker info windows to AMap's default
     * rendering.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Returning false does not consume the click, so the map's default marker handling still runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        // With setOnceLocation(true) the client reports one fix to onLocationChanged and then
        // stops by itself.
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

// 设置定位监听
        locationClient.setLocationListener(this);
//设置为单次定位
        locationOption.setOnceLocation(true);
//设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        // The location cache is off, so the reported fix is not a stored earlier position.
        locationOption.setLocationCacheEnable(false);
//给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 updates the start. It is stored as decimal strings, for
        // example latitude 39.9 becomes "39.9", in the same fields the order detail later writes.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // 得到我当前的位置
                LatLng now = new LatLng(
                        amapLocation.getLatitude(), amapLocation.getLongitude());
                originLat= Double.toString(amapLocation.getLatitude());
                originLng=Double.toString(amapLocation.getLongitude());
            }
        }
    }

    private long timeout = 10000;// 最长获取定位信息的时间
    private long interval = 1000;// 定位时间间隔
    /**
     * When it finishes, the timer restarts itself and the location client, so once running it
     * repeats every 10000 ms until cancelled.
     */
    private CountDownTimer locationTimer = new CountDownTimer(
            timeout, interval) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // 重头计算timeout，否则永远获取不到定位信息，地址是空
            locationTimer.start();
            locationClient.startLocation();
        }
    };
    /**
     * 初始化控件
     */
    private void initViews(){
        // All of these extras may be null. Only notificationId is checked before use.
        typeBack = getIntent().getStringExtra("typeback");

        category=getIntent().getStringExtra("cate");
        orderId=getIntent().getStringExtra("id");
        orderStatusFlag=getIntent().getStringExtra("status");
        channel=getIntent().getStringExtra("channel");
        extras=getIntent().getStringExtra("extras");
        // The extra key is read as spelled. A non-numeric value would make Integer.valueOf throw.
        notificationId=getIntent().getStringExtra("notifactionId");

        if (!StringUtils.isEmpty(notificationId)) {
            JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
        }

        backIcon=(ImageView)findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);

        tvRouteContent=(TextView)findViewById(R.id.route_content);
        tvTitle=(TextView)findViewById(R.id.tv_title);
        tvPublishTime=(TextView)findViewById(R.id.tv_publish_time);

        tvStart=(TextView)findViewById(R.id.tv_start);
        tvEnd=(TextView)findViewById(R.id.tv_end);
        tvStartTime=(TextView)findViewById(R.id.tv_start_time);

        tvNick=(TextView)findViewById(R.id.tv_nick);
        tvVintage=(TextView)findViewById(R.id.tv_vintage);
        tvPlates=(TextView)findViewById(R.id.tv_plates);
        ratingBarScore=(RatingBar)findViewById(R.id.ratingbar_pinfen);
        ratingBarSmall=(RatingBar)findViewById(R.id.ratingbar_Small);
        headerImage=(SimpleDraweeView)findViewById(R.id.iv_header);

        contentEdit=(EditText)findViewById(R.id.et_content);
        payLayout=(RelativeLayout)findViewById(R.id.rl_pay);
        visibleLayout=(RelativeLayout)findViewById(R.id.rl_visible);
        vehicleLayout=(RelativeLayout)findViewById(R.id.rl_vehicle);

        visibleContainer=(LinearLayout)findViewById(R.id.ll_visible);

        findViewById(R.id.tv_jubao).setOnClickListener(this);
        findViewById(R.id.tv_baojin).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_backxc).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);

        locationTimer.start();
        locationTimer.cancel();

        // The category picks both the title and the detail endpoint. Any other value leaves the
        // title unchanged and sends no request, so nothing further loads.
        if("cvu".equals(category)){
            //快车
            tvTitle.setText("快车行程");
            loadOrderDetail("https://api.carpool.example/mobile/info/cvu/index");
        }else if("txi".equals(category)){
          //出租车
            tvTitle.setText("出租车行程");
            loadOrderDetail("https://api.carpool.example/mobile/info/txi/index");
        }

        // Status "2" hides the rating input and the pay area.
        if("2".equals(orderStatusFlag)){
            visibleContainer.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
        }
    }



    /**
     * 显示正在加载
     */
    private void showProgress() {
        // The same dialog is reconfigured and shown on every call. It is cancellable, so the user
        // can dismiss it before the route arrives.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    /**
     * 隐藏正在加载
     */
    private void hideProgress(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 获取订单详情
     */
    private void loadOrderDetail(String url){
        // GET with the order id. Every field used by the other buttons, such as price, order
        // number and coordinates, is filled only by this response.
        RequestParams params=new RequestParams();
        params.put("id",orderId);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showToast2("获取快车详情失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                // The header name match is case-sensitive (String.equals). An empty token value
                // leaves the stored token as it was.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                // The body is decoded with the platform default charset.
                String json = new String(result);
                // Any exception while parsing or filling fields is printed and swallowed, so a
                // malformed body leaves the screen with whatever was already set.
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
                        userId=data.getString("user_id");
                        orderState=data.getString("orderst");//订单状态
                        tips=data.getString("tips");//哪一种出行方式
                        orderPrice=data.getString("orderprice");//订单价格
                        orderSn=data.getString("ordersn");
                        originLng=data.getString("olng");
                        originLat=data.getString("olat");
                        destLng=data.getString("dlng");
                        destLat=data.getString("dlat");
                        String createStr=data.getString("create_time");
                        if(!StringUtils.isEmpty(createStr)){
                            try{
                                // Drops the last three characters; a 19-character value shows its
                                // first 16.
                                tvPublishTime.setText(createStr.substring(0,createStr.length()-3));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        orderCate=data.getString("cate");
                        origin=data.getString("origin");
                        destination=data.getString("destination");
                        tvStart.setText(data.getString("origin"));
                        tvEnd.setText(data.getString("destination"));
                        tvStartTime.setText(data.getString("dptime"));
                        // Any user_id other than "0", null included, shows the vehicle area and
                        // posts message 1 for the driver info.
                        if(!"0".equals(userId)){
                            //显示车辆信息
                            visibleLayout.setVisibility(View.VISIBLE);
                            //加载车辆信息
                            handler.sendEmptyMessage(1);
                        }
                        //显示地图路线信息
                        handler.sendEmptyMessage(2);
                    }else if (code==1001){
                        // Code 1001 refreshes the device token; the detail is not requested again
                        // here.
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Receives the two messages posted by the detail response. Message 1 loads the driver card
     * from the category's endpoint, and message 2 draws the map.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if("cvu".equals(category)){
                        loadUserInfo("https://api.carpool.example/mobile/vehicle");
                    }else if ("txi".equals(category)){
                        loadUserInfo("https://api.carpool.example/mobile/taxi");
                    }
                    break;
                case 2:
                    //开始显示路线信息,目前是固定的模式
                    originPoint = new LatLonPoint(Double.parseDouble(originLat),Double.parseDouble(originLng));
                    destPoint = new LatLonPoint(Double.parseDouble(destLat),Double.parseDouble(destLng));
                    // initMap must run first, since addMarkers needs aMap and searchRouteResult
                    // needs routeSearch.
                    initMap();
                    addMarkers();
                    // Driving with the default mode is the fixed choice for this screen.
                    searchRouteResult(2,  RouteSearch.DrivingDefault);// 依次为路线规划方式、驾车模式
                    break;
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void loadUserInfo(String url) {
        // GET keyed by the driver's userid taken from the order detail.
        RequestParams params=new RequestParams();
        params.put("userid",userId);
        HttpHelper.get(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showToast2("获取信息失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                int resultCode = jsonObject.getIntValue("code");
                if (resultCode == 0) {
                    com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
                    // A code-0 response without a data object changes nothing on screen.
                    if (data != null) {
                        vehicleLayout.setVisibility(View.VISIBLE);
                        String ip=data.getString("member_avatar");
                        // The avatar URL string is handed straight to the image view to load.
                        headerImage.setImageURI(ip);
                        //车辆信息
                        if("cvu".equals(category)){
                            tvVintage.setText(data.getString("vintage"));
                        }else {
                            tvVintage.setVisibility(View.GONE);
                        }

                        // vintage is filled only for "cvu"; other categories hide that view
                        // instead.
                        tvPlates.setText("车牌号："+data.getString("plates"));
                        tvNick.setText(data.getString("name"));
                        // score is sent as a string and parsed to a float for the star bar; a
                        // missing one shows no stars. vintage is shown only for "cvu".
                        ratingBarSmall.setRating(data.getFloatValue("score"));
                    }
                }else if (resultCode==1001){
                    DeviceTokenUtils.gettoken(context);
                }else if (resultCode==1005){
                    // Code 1005 shows the server's own message text.
                    showToast2(jsonObject.getString("message"));
                }
                else if (resultCode == 404) { //没有找到记录
                    // Here 404 is the body code for "no record", not the HTTP status, and it hides
                    // the vehicle area.
                    vehicleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化地图方法
     */
    private void initMap(){
        // The map object is fetched once. Listeners are reattached and a new RouteSearch is built
        // on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //设置监听事件
        setMapListeners();
        //初始化路线
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);//设置数据回调监听器
    }

    private void addMarkers() {
        // Converts each LatLonPoint to LatLng for the start and end icons. These markers are
        // removed again by aMap.clear() when the route result arrives.
        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(originPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));

        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(destPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view is handed the same save, pause and resume lifecycle calls as the activity.
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onPause() {
        super.onPause();// 必须要写
        mapView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();// 必须要写
        mapView.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // typeBack "1" opens MainActivity without finishing; otherwise the screen simply
                // closes.
                if("1".equals(typeBack)){
                    Intent it=new Intent(context,MainActivity.class);
                    startActivity(it);
                }else{
                    finish();
                }
                break;
            case R.id.btn_publish:
                //提交评分
                if("cvu".equals(category)){
                    submitScore("https://api.carpool.example/mobile/info/cvu/score");
                }else if("txi".equals(category)){
                    submitScore("https://api.carpool.example/mobile/info/txi/score");
                }
                break;
            // For "cvu" the payment screen gets price, order number and trip type, with "type" and
            // "infoid" left empty.
            case R.id.btn_pay:
                Intent it=new Intent(context, PayCarMesgActivity.class);
                if("cvu".equals(category)){
                    it.putExtra("money",orderPrice);
                    it.putExtra("order",orderSn);
                    it.putExtra("type","");
                    it.putExtra("infoid","");
                    it.putExtra("ordername",tips);
                    it.putExtra("typeback", typeBack);
                    startActivity(it);
                    // Finishing here means returning from payment does not come back to this
                    // screen.
                    finish();
                }else if("txi".equals(category)){

                }


                break;
            case R.id.btn_phone:
                // Set before the request so the permission-granted callback knows to fetch the
                // driver's number.
                callType="1";
                // Request code 100 ties this request to the @PermissionYes(100) and
                // @PermissionNo(100) methods. callback(this) sends the result to them.
                AndPermission.with(this)
                        .requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
                                AlertDialog.newBuilder(CvuDetailActivty.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”畅行出行“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // resume() continues the system permission request;
                                                // cancel() below reports it as denied.
                                                executor.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                executor.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .start();


                break;
            case R.id.tv_baojin:
                // The police screen opens only after the detail has supplied a destination; until
                // then a "loading" toast is shown.
                if(!StringUtils.isEmpty(destination)){
                    it=new Intent(context, PoliceActivity.class)
                            .putExtra("id", orderId)
                            .putExtra("cate", orderCate)
                            .putExtra("origin",origin)
                            .putExtra("destination", destination);
                    startActivity(it);
                }else{
                    showToast2("正在加载");
                }

                break;
            case R.id.tv_jubao:
                // Set before the request so a granted permission dials the fixed number.
                callType="0";
                AndPermission.with(this)
                        .requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
                                AlertDialog.newBuilder(CvuDetailActivty.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”畅行出行“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                executor.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                executor.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .start();
                break;
            case R.id.btn_backxc:
                //取消订单
                if("cvu".equals(category)){
                    cancelOrder("https://api.carpool.example/mobile/info/cvu/cancel");
                }else if("txi".equals(category)){
                    cancelOrder("https://api.carpool.example/mobile/info/txi/cancel");
                }
                break;
        }
    }

    /**
     * 拨打电话权限返回
     * @param grantedPermissions
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> grantedPermissions) {
        // callType was set by whichever button started the request with code 100.
        if(callType.equals("0")){
            // Dials the fixed number at once, with no server request.
            dialPhone("01012345678");
        }else if(callType.equals("1")){
            if("cvu".equals(category)){
                getPhone( "https://api.carpool.example/mobile/info/cvu/telephone");
            }else if("txi".equals(category)){
                getPhone( "https://api.carpool.example/mobile/info/txi/telephone");
            }

        }
    }
    /**
     * 没有拨打电话权限
     * @param deniedPermissions
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> deniedPermissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // 第一种：用默认的提示语。
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
    /**
     * 展示路线信息
     * @param result
     * @param rCode
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Progress is hidden and all overlays are cleared first, including the start and end
        // markers, whatever the result.
        hideProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    // Only the first returned path is drawn and measured.
                    DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    if(drivePath == null) {
                        return;
                    }

                    RouteOverlay drivingRouteOverlay = new RouteOverlay(
                            this, aMap, drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);

                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    // Removing before adding keeps the overlay from being drawn twice on the map.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    // Zooms the camera so the whole route fits on screen.
                    drivingRouteOverlay.zoomToSpan();



                    // Metres become km and seconds become whole minutes. For example, 12345 m
                    // shows 12.345 km, and 1799 s truncates to 29 minutes.
                    float dis = drivePath.getDistance() / 1000;
                    long du = drivePath.getDuration() / 60;

                    tvRouteContent.setText("里程："+dis+"km"+"    时间：约"+du+"分钟");

                } else if (result != null && result.getPaths() == null) {
                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                // Reached when the result or its path list is null on a successful code.
                showToast2("对不起，没有搜索到相关数据！");
            }
        }

    }

    /**
     * searchRouteResult sends only drive queries, so the bus, walk and ride callbacks do nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }
    /**
     * 设置地图监听
     */
    private void setMapListeners() {
        // Sends map, marker and info-window events to this activity's handlers above.
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }


    /**
     * 打开拨号界面
     * @param phoneNum
     */
    private void dialPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        // NEW_TASK is set on the intent.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }
    /**
     * 获取拨打电话的电话号码
     * @param url
     */
    private void getPhone(String url ){
        // Asks the server for the number tied to this order id. A code-0 body carries the phone
        // number as its "data" string.
        RequestParams params = new RequestParams();
        params.put("id",orderId );
        HttpHelper.get(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        for (Header header : headers) {
                            if (header.getName().equals("ACCESS-TOKEN")) {
                                if (!StringUtils.isEmpty(header.getValue())) {
                                    AppConfig.accessToken = header.getValue();
                                }
                            }
                        }
                        String json = new String(responseBody);
                        JSONObject jsonObj = JSON.parseObject(json);
                        int resultCode = jsonObj.getIntValue("code");
                        if (resultCode == 0) {
                            String phone = jsonObj.getString("data");
                            dialPhone(phone);
                        }else if (resultCode==1001){
                            DeviceTokenUtils.gettoken(context);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                         //数据获取失败
                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String url){
        // POST with the order id. Only the body codes below change the screen; any other code does
        // nothing.
        RequestParams params=new RequestParams();
        params.put("id",orderId);
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showToast2("取消订单失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                JSONObject jsonobj = JSON.parseObject(new String(responseBody));
                int code = jsonobj.getIntValue("code");
                switch (code) {
                    // On success, a typeBack of "1" starts MainActivity without finishing.
                    // Otherwise the caller gets result code 100 with a "data" extra and the screen
                    // closes.
                    case 0:
                        showToast2("取消订单");
                        if ("1".equals(typeBack)) {
                            Intent it = new Intent(context, MainActivity.class);
                            startActivity(it);
                        } else {
                            Intent it = new Intent();
                            it.putExtra("data", "aaa");
                            setResult(100, it);
                            finish();
                        }
                        break;
                    case 1001:
                        DeviceTokenUtils.gettoken(context);
                        break;
                    // Codes 1052 and 1053 mean the trip has started or ended; the screen shows a
                    // toast and closes.
                    case 1052:
                        showToast2("行程已开始，无法取消!");
                        finish();
                        break;
                    case 1053:
                        showToast2("行程已结束，无法取消!");
                        finish();
                        break;
                }
            }


        });
    }
    /**
     * 快车提交评分
     */
    private void submitScore(String url){
        // Sends the order id and the star rating as a float. The comment text is added only when
        // it is non-empty.
        RequestParams params=new RequestParams();
        params.put("id",orderId);
        params.put("score",ratingBarScore.getRating());
        if(!StringUtils.isEmpty(contentEdit.getText().toString())){
            params.put("it_content", contentEdit.getText().toString());

        }
        params.toString();

        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showToast2("行程打分失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");
                    // Success is handled like a successful cancel: MainActivity for typeBack "1",
                    // otherwise result 100 and finish.
                    if (code == 0) {
                        showToast2("评分成功");
                        if("1".equals(typeBack)){
                            Intent it=new Intent(context,MainActivity.class);
                            startActivity(it);
                        }else{
                            Intent it=new Intent();
                            it.putExtra("data","aaa");
                            setResult(100,it);
                            finish();
                        }
                    }else if (code==1051){
                        showToast2("行程未结束，暂不能评分！");
                    }else if (code==1001){
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default handling does not also finish the
        // screen. Other keys go to the superclass.
        boolean flag=false;
        if (keyCode ==KeyEvent.KEYCODE_BACK) {
            if("1".equals(typeBack)){
                Intent it = new Intent(context, MainActivity.class);
                startActivity(it);
            }else{
                finish();
            }
            flag=true;
        } else {
            flag= super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
