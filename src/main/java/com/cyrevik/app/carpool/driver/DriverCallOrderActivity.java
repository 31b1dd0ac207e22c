/*
 * Lists trip orders pushed to a driver and reports the driver's position while the screen is open.
 * Orders arrive in the launching intent (parseOrderPush) or later through the DriverPushMatch
 * broadcast (CAllDRIVERMessageReceiver). Both parse the same "information" object into the shared
 * orders list that backs the adapter. A self-restarting 10-second timer triggers a one-shot
 * location fix; onLocationChanged stores it and signals messageHandler, which uploads it. onCreate
 * runs initViews before parseOrderPush because parsing needs the adapter and swipeRefresh.
 */
package com.cyrevik.app.carpool.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.DriverCallAdapter;
import com.cyrevik.app.dialog.SureCarDialog;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 司机接收的行程信息列表ACT
 */
public class DriverCallOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    public RecyclerView recyclerView;
    protected DriverCallAdapter adapter;
    /**
     * Same list instance given to the adapter constructor and to setNewData, so clearing it and
     * notifying empties the list on screen.
     */
    protected List<JSONObject> orders = new ArrayList<>();
    private TextView refreshView;
    private TextView stopView;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private GeocodeSearch geocodeSearch;

    private double latitude, longitude;
    private LatLng cameraTarget;
    private SwipeRefreshLayout swipeRefresh;

    private Activity activity;

    /**
     * The timer runs 10 s with 1 s ticks, but the ticks do nothing; only onFinish matters, giving
     * one location request about every 10 s.
     */
    private long totalMillis = 10 * 1000;
    private long intervalMillis = 1 * 1000;

    private CAllDRIVERMessageReceiver messageReceiver;
    private String channel;
    private String extras;
    /**
     * Ids of the latest matched order and the latest pushed order, overwritten by each parse.
     */
    private String matchOrderId;
    private String pushOrderId;

    /**
     * Created on the thread that builds the activity and runs its messages there. what 1 swaps row
     * 0's tv_callorder for tv_startorder after a match; what 2 uploads the stored coordinates and
     * then falls into default, which only breaks.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // getViewByPosition finds the view only when row 0 is laid out, which is why
                    // parseOrderPush defers this message through recyclerView.post.
                    adapter.getViewByPosition(0, R.id.tv_callorder).setVisibility(View.GONE);
                    adapter.getViewByPosition(0, R.id.tv_startorder).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    uploadLocation();
                default:
                    break;
            }
        }
    };

    /**
     * onFinish restarts the timer before asking for a fix, so it loops until cancelled by a
     * successful finishService or by onDestroy. Each pass reuses the once-location client, which
     * yields one more onLocationChanged.
     */
    private CountDownTimer refreshTimer = new CountDownTimer(totalMillis, intervalMillis) {
        public void onTick(long millisUntilFinished) {
        }
        public void onFinish() {
            refreshTimer.start();
            locationClient.startLocation();
        }
    };

    /**
     * Handles only the DriverPushMatch action. The list is cleared before parsing, so each
     * broadcast replaces it with at most one order. Both branches disable pull-to-refresh and mark
     * load-more as ended, because the list holds just the pushed order. Parse errors are only
     * printed.
     */
    public class CAllDRIVERMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if( "com.cyrevik.app.DriverPushMatch".equals(intent.getAction()) ) {
                String pushChannel = intent.getStringExtra("channel");
                String pushExtras = intent.getStringExtra("extras");
                orders.clear();
                try {
                    JSONObject j = JSON.parseObject(pushExtras);
                    if (pushChannel.equals("Driver-Push")) {
                        if( j.getJSONObject("information") != null ) {
                            pushOrderId = j.getJSONObject("information").getString("id");
                            orders.add(j.getJSONObject("information"));

                            adapter.setNewData(orders);
                            adapter.notifyDataSetChanged();

                            swipeRefresh.setEnabled(false);
                            adapter.loadMoreEnd(true);
                        }
                    } else if (pushChannel.equals("Driver-Match-Success")) {
                        matchOrderId = j.getJSONObject("information").getString("id");
                        orders.add(j.getJSONObject("information"));

                        adapter.setNewData(orders);
                        adapter.notifyDataSetChanged();

                        swipeRefresh.setEnabled(false);
                        adapter.loadMoreEnd(true);
                        // Sent directly here rather than posted; the activity's list has normally
                        // been laid out before a broadcast arrives.
                        messageHandler.sendEmptyMessage(1);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /*************** 解析推送，更新界面  **************/
    private void parseOrderPush() {
        // Same payload format as the broadcast, read from the launch intent. "Driver-Push" adds
        // the order only when "information" exists; "Driver-Match-Success" also switches row 0's
        // buttons.
        channel = getIntent().getStringExtra("channel");
        extras = getIntent().getStringExtra("extras");
        orders.clear();
        try {
            JSONObject j = JSON.parseObject(extras);
            if (channel.equals("Driver-Push")) {
                if( j.getJSONObject("information") != null ) {
                    pushOrderId = j.getJSONObject("information").getString("id");
                    orders.add(j.getJSONObject("information"));

                    adapter.setNewData(orders);
                    adapter.notifyDataSetChanged();

                    swipeRefresh.setEnabled(false);
                    adapter.loadMoreEnd(true);
                }
            } else if (channel.equals("Driver-Match-Success")) {
                matchOrderId = j.getJSONObject("information").getString("id");
                orders.add(j.getJSONObject("information"));

                adapter.setNewData(orders);
                adapter.notifyDataSetChanged();

                swipeRefresh.setEnabled(false);
                adapter.loadMoreEnd(true);

                // Posting runs the message after the RecyclerView has had a chance to lay out the
                // new row, so the lookup in messageHandler can find row 0.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendEmptyMessage(1);
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /*************** 进行ui初始化  **************/
    private void initViews() {
        //注册接单推送广播
        messageReceiver = new CAllDRIVERMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 with a non-exported registration: from API 33 it uses
        // RECEIVER_NOT_EXPORTED; earlier versions require senders to hold the named permission.
        filter.setPriority(1000);
        filter.addAction("com.cyrevik.app.DriverPushMatch");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        geocodeSearch = new GeocodeSearch(this);

        //刷新、停止接单按钮
        refreshView = (TextView)findViewById(R.id.tv_refresorder);
        stopView = (TextView)findViewById(R.id.tv_stoporder);
        refreshView.setOnClickListener(this);
        stopView.setOnClickListener(this);

        // Started before startLocation creates locationClient; the first onFinish only comes 10 s
        // later, after onCreate has run startLocation.
        refreshTimer.start();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl);
        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setColorSchemeColors(Color.rgb(47, 223, 189));

        // createAdapter also assigns the adapter field, which the assignment here repeats with the
        // same object.
        adapter = createAdapter();
        adapter.setOnLoadMoreListener( this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onLoadMoreRequested() {
    }

    @Override
    public void onRefresh() {
    }

    private DriverCallAdapter createAdapter(){
        adapter = new DriverCallAdapter(orders);
        return adapter;
    }

    /**
     * High accuracy, single fix, address wanted and no cached positions; each startLocation call
     * produces one onLocationChanged callback on this activity.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 只是需要一次定位
        locationOption.setOnceLocation(true);
        // 设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        // 关闭定位缓存
        locationOption.setLocationCacheEnable(false);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    private void showStopDialog(){
        // Left button ("确认停止") dismisses and stops service through finishService; right button
        // only dismisses.
        final SureCarDialog sdialog = new SureCarDialog(activity, "停止接单", "再次接单，请进入我的-车主中心点击【开始接单】，重新进入接单状态", "确认停止", "暂不停止" );

        sdialog.show();
        sdialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdialog.dismiss();
                finishService();
            }
        });

        sdialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdialog.dismiss();
            }
        });
    }

    /**
     * Posts with no parameters. Any non-empty ACCESS-TOKEN response header replaces
     * AppConfig.accessToken. Code 0 cancels the timer, ending further fixes and uploads. 1001
     * calls DeviceTokenUtils.gettoken, and 1004 shows the server's message. Other codes and
     * network failures do nothing.
     */
    private void finishService(){
        RequestParams params = new RequestParams();
        HttpHelper.post("https://api.rideshare.example/mobile/driver/finish", params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(h.getValue())) {
                            AppConfig.accessToken = h.getValue();
                        }
                    }
                }
                JSONObject j = JSON.parseObject(new String(response));
                int code = j.getIntValue("code");
                if ( code == 0 ) {
                    showToast2("停止服务");
                    refreshTimer.cancel();
                }
                else if ( code == 1001 ) {
                    DeviceTokenUtils.gettoken(activity);
                }
                else if( code == 1004) {
                    showToast2(j.getString("message"));
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    /**
     * Sends the last stored longitude and latitude. It is called only from the what-2 message,
     * which onLocationChanged sends after storing a fix, so the values are set. Header and code
     * handling match finishService, except that code 0 needs no action.
     */
    private void uploadLocation(){
        RequestParams params = new RequestParams();
        params.put("lng", longitude);
        params.put("lat", latitude);

        HttpHelper.post("https://api.rideshare.example/mobile/driver/collection", params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(h.getValue())) {
                            AppConfig.accessToken = h.getValue();
                        }
                    }
                }
                JSONObject j = JSON.parseObject(new String(response));
                int code = j.getIntValue("code");
                if ( code == 0 ) {
                }
                else if ( code == 1001 ) {
                    DeviceTokenUtils.gettoken(activity);
                }
                else if( code == 1004) {
                    showToast2(j.getString("message"));
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }


    /******************** 覆写父类的方法 ********************/

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stores the camera's final target; nothing else shown in this class reads it.
        cameraTarget = cameraPosition.target;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Refresh empties the shared list in place and redraws; it does not ask the server for
            // orders.
            case R.id.tv_refresorder:
                orders.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_stoporder:
                showStopDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "DriverCallOrderActivity";
        setContentView(R.layout.activity_drivercallorder);
        activity = this;
        initViews();
        parseOrderPush();
        startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that its onFinish cannot restart it or call into the
        // location client after that client is destroyed.
        refreshTimer.cancel();
        locationClient.stopLocation();
        locationClient.onDestroy();
        // Guarded because registration happens in initViews; unregistering a receiver that was
        // never registered would throw.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult requstelt, int i) {
        // Reverse-geocode results are checked here, but every branch is empty, so no result
        // changes state.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (requstelt != null && requstelt.getRegeocodeAddress() != null
                    && requstelt.getRegeocodeAddress().getFormatAddress() != null) {

            } else {
            }
        } else {
        }
    }

    /************** 执行定位 ***************************/
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 marks a successful fix; only then are the coordinates stored and
            // the upload message sent.
            if (amapLocation.getErrorCode() == 0) {
                LatLng currentlatLng = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());

                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                messageHandler.sendEmptyMessage(2);
            }
        }
    }
}
