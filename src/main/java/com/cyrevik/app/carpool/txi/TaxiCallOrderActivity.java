/*
 * Drives a driver's order screen. An order arriving through the launching intent or the in-app
 * broadcast is parsed into the shared orders list and shown by the adapter, and that row's buttons
 * call acceptOrder or startTrip against the server. onCreate must run initView, initLocation,
 * loadIntentData and setItemClickListener in that order, because the later steps use the adapter,
 * refresh layout and location client that the earlier ones create. A 50-second CountDownTimer
 * restarts itself and a one-shot location fix each time it ends, and each fix reaches
 * reportLocation through the handler's message 2. Stopping service through the dialog cancels that
 * timer once the server answers code 0.
 */
package com.cyrevik.app.carpool.txi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MainCaeAdapter;
import com.cyrevik.app.dialog.SureCarDialog;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 处理司机接单流程
 */
public class TaxiCallOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Set from the "id" field of the pushed order information and sent by startTrip as its "id"
     * parameter.
     */
    private String userId;

    private GeocodeSearch geocodeSearch;
    private AMapLocationClient locationClient;
    private LatLng latLng;
    private AMapLocationClientOption locationOption;
    private Context context;
    private double latitude;
    private double longitude;
    public RecyclerView orderList;
    protected MainCaeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Pickup coordinates read from the order's "olng" and "olat" fields, kept as floats and sent
     * unchanged by acceptOrder.
     */
    private float orderLng;
    private float orderLat;
    private String orderId;
    private TextView refreshText;
    private TextView stopText;

    private String channel;
    private String extras;
    /**
     * 50 * 1 * 1000 = 50000 ms, so locationTimer ends, and a new fix and report follow, about
     * every 50 seconds. It must stay declared above locationTimer, because that field's
     * initializer reads it while the object is built and would otherwise see 0.
     */
    private long countdownMillis = 50 * 1 * 1000;
    /**
     * Tick spacing for locationTimer; onTick does nothing, so only the total length matters.
     */
    private long tickInterval = 1000;

    /**
     * The one list behind the adapter: createAdapter passes it in, and both the receiver and
     * loadIntentData clear it, append one order and hand it back through setNewData.
     */
    protected List<JSONObject> orders = new ArrayList<JSONObject>();
    /**
     * Posts the order id and pickup coordinates. Only a reply whose code is 0 sends handler
     * message 1, which swaps row 0's accept button for the start button. Any other code leaves the
     * row unchanged and shows nothing, while a network failure shows the failure toast.
     */
    private void acceptOrder(String info_id, final float lng, final float lat) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("info_id", info_id);
        requestParams.put("lng", lng);
        requestParams.put("lat", lat);
        requestParams.toString();
        HttpHelper.post("https://api.taxi-service.example/mobile/taxi/response", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("接单失敗");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                if (jsonObject.getIntValue("code") == 0) {
                    showToast2("接单成功");
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
    private void initView() {
        receiver = new CAllVEHMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.cyrevik.app.CALLVEHMESSAGERECEIVED_ACTION");
        // Registers for the app's order broadcast at high priority. From API 33 the receiver is
        // flagged not exported; below that, only senders holding the named permission can deliver
        // to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }


        geocodeSearch = new GeocodeSearch(this);

        refreshText = (TextView) findViewById(R.id.tv_refresorder);
        stopText = (TextView) findViewById(R.id.tv_stoporder);

        refreshText.setOnClickListener(this);
        stopText.setOnClickListener(this);

        // The timer starts before initLocation creates locationClient. This works only because
        // onFinish, the timer's first use of the client, comes 50 seconds later.
        locationTimer.start();

        orderList = (RecyclerView) findViewById(R.id.recyclerView);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // Must exist before setOnLoadMoreListener here and before loadIntentData, which calls
        // setNewData on it.
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, orderList);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        orderList.setAdapter(adapter);
    }

    /**
     * 新建适配器
     */
    @SuppressWarnings("unchecked")
    private MainCaeAdapter createAdapter() {
        // Also assigns the field, so the returned value and adapter are the same object.
        adapter = new MainCaeAdapter(orders);
        return adapter;
    }

    private void startTrip(String user_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", user_id);
        requestParams.toString();
        HttpHelper.post("https://api.taxi-service.example/mobile/taxi/start", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    if (jsonObject.getIntValue("code") == 0) {
                        showToast2("接到乘客开始行程");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The accept view uses the order id and coordinates stored from the last parsed order, not the
     * tapped position. With the single-row list, every position therefore acts on that one order.
     */
    private void setItemClickListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_callorder:
                        acceptOrder(orderId, orderLng, orderLat);
                        break;
                    case R.id.tv_startorder:
                        startTrip(userId);
                        break;
                }
            }
        });
    }

    /**
     * Requests one high-accuracy fix with the location cache off, so each startLocation call
     * yields one fresh result to onLocationChanged. locationTimer's onFinish calls startLocation
     * again for the next fix.
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        //设置定位参数
        locationOption.setOnceLocation(true);
        // 设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }


    private void showStopDialog() {
        // The left button ("确认停止") dismisses the dialog and calls finishTrip; the right button
        // only dismisses.
        final SureCarDialog dialog = new SureCarDialog(context, "停止接单", "再次接单，请进入我的-车主中心点击【开始接单】，重新进入接单状态", "确认停止", "暂不停止");
        dialog.show();
        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishTrip();
            }
        });
        dialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }
    /**
     * 结束服务
     */
    private void finishTrip() {
        // Sends no parameters. On success, any non-empty ACCESS-TOKEN response header replaces
        // AppConfig.accessToken. Code 0 cancels locationTimer so no further fixes or reports are
        // scheduled, 1001 calls DeviceTokenUtils.gettoken, 1004 shows the server's message, and
        // other codes do nothing.
        RequestParams requestParams = new RequestParams();
        HttpHelper.post("https://api.taxi-service.example/mobile/taxi/finish", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    showToast2("停止服务");
                    locationTimer.cancel();
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else if (code == 1004) {
                    String msg = jsonObject.getString("message");
                    showToast2(msg);
                }
            }
        });
    }

    /**
     * 位置上报
     */
    private void reportLocation() {
        // Sends the latitude and longitude last stored by onLocationChanged. Token header handling
        // and codes 1001 and 1004 work as in finishTrip; code 0 does nothing further.
        RequestParams requestParams = new RequestParams();
        requestParams.put("lng", longitude);
        requestParams.put("lat", latitude);
        HttpHelper.post("https://api.taxi-service.example/mobile/taxi/collection", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else if (code == 1004) {
                    String msg = jsonObject.getString("message");
                    showToast2(msg);
                }


            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        latLng = cameraPosition.target;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the list and redraws, leaving it empty until the next order broadcast; no
            // request is made to reload orders.
            case R.id.tv_refresorder:
                orders.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_stoporder:
                showStopDialog();
                break;
        }
    }

    /**
     * Built in a field initializer, so it reads countdownMillis and tickInterval as 50000 and
     * 1000. Calling start() from onFinish makes it repeat until finishTrip or onDestroy cancels
     * it.
     */
    private CountDownTimer locationTimer = new CountDownTimer(countdownMillis, tickInterval) {

        @Override
        public void onTick(long millisUntilFinished) {
            //每秒回调一次

        }

        @Override
        public void onFinish() {
            //计时完毕，重新开始定位
            locationTimer.start();
            locationClient.startLocation(); // 开始定位
        }
    };



    private CAllVEHMessageReceiver receiver;
    /**
     * Created on the main thread while the activity is constructed, so its messages run on the UI
     * thread. Message 1 flips the visible button on row 0; message 2 posts a location report.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Looks up views at adapter position 0 only, so it relies on the order being
                    // the first and only row and on that row already being bound.
                    adapter.getViewByPosition(0, R.id.tv_callorder).setVisibility(View.GONE);
                    adapter.getViewByPosition(0, R.id.tv_startorder).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    reportLocation();
                    break;
            }

        }
    };

    /**
     * Handles order broadcasts while the activity is alive, parsing them the same way
     * loadIntentData does. Vehicle-Push stores a new order together with its id.
     * Vehicle-Match-Success stores the matched order and at once shows the start button through
     * message 1.
     */
    public class CAllVEHMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyrevik.app.CALLVEHMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                // orders is cleared before parsing. A missing channel (NullPointerException on
                // equals) or malformed extras therefore throws into the catch with the list
                // already emptied but the adapter not yet notified.
                orders.clear();
                String channel = intent.getStringExtra("channel");
                String extras = intent.getStringExtra("extras");
                try {
                    JSONObject jsonObject = JSON.parseObject(extras);
                    if (channel.equals("Vehicle-Push")) {

                        orderId = jsonObject.getJSONObject("information").getString("id");
                        userId = jsonObject.getJSONObject("information").getString("id");
                        orderLng = jsonObject.getJSONObject("information").getFloat("olng");
                        orderLat = jsonObject.getJSONObject("information").getFloat("olat");

                        orders.add(jsonObject.getJSONObject("information"));
                        adapter.setNewData(orders);
                        adapter.notifyDataSetChanged();
                        // Pull-to-refresh is disabled and load-more is marked ended, since the
                        // list holds only the pushed order.
                        refreshLayout.setEnabled(false);
                        adapter.loadMoreEnd(true);

                    } else if (channel.equals("Vehicle-Match-Success")) {
                        userId = jsonObject.getJSONObject("information").getString("id");
                        orderLng = jsonObject.getJSONObject("information").getFloat("olng");
                        orderLat = jsonObject.getJSONObject("information").getFloat("olat");

                        orders.add(jsonObject.getJSONObject("information"));
                        adapter.setNewData(orders);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setEnabled(false);
                        adapter.loadMoreEnd(true);
                        handler.sendEmptyMessage(1);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接收通知的字符串转换成json对象
     */
    private void loadIntentData() {
        // Reads the same channel and extras that the broadcast carries, for the order that started
        // this activity; a missing channel throws into the catch.
        channel = getIntent().getStringExtra("channel");
        extras = getIntent().getStringExtra("extras");
        orders.clear();
        try {
            JSONObject jsonObject = JSON.parseObject(extras);
            if (channel.equals("Vehicle-Push")) {

                orderId = jsonObject.getJSONObject("information").getString("id");
                userId = jsonObject.getJSONObject("information").getString("id");
                orderLng = jsonObject.getJSONObject("information").getFloat("olng");
                orderLat = jsonObject.getJSONObject("information").getFloat("olat");

                orders.add(jsonObject.getJSONObject("information"));
                adapter.setNewData(orders);
                adapter.notifyDataSetChanged();
                refreshLayout.setEnabled(false);
                adapter.loadMoreEnd(true);

            } else if (channel.equals("Vehicle-Match-Success")) {
                userId = jsonObject.getJSONObject("information").getString("id");
                orderLng = jsonObject.getJSONObject("information").getFloat("olng");
                orderLat = jsonObject.getJSONObject("information").getFloat("olat");

                orders.add(jsonObject.getJSONObject("information"));
                adapter.setNewData(orders);
                adapter.notifyDataSetChanged();
                refreshLayout.setEnabled(false);
                adapter.loadMoreEnd(true);
                // Posted to the RecyclerView so message 1 runs after the list's first layout pass
                // has bound row 0. The receiver path sends it directly.
                orderList.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        title = "DriverCallOrderActivity";
        setContentView(R.layout.activity_taxicallorder);
        context = this;
        initView();
        initLocation();
        loadIntentData();
        setItemClickListener();
    }

    @Override
    public void onRefresh() {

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
        super.onDestroy();
        // Unregisters the receiver that initView registered. locationTimer is cancelled before
        // locationClient is destroyed, so onFinish cannot call startLocation on a destroyed
        // client.
        unregisterReceiver(receiver);
        locationTimer.cancel();
        locationClient.stopLocation();
        locationClient.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
            }
        }

    }


    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Ignores null results and any non-zero error code. A good fix stores the coordinates and
        // sends message 2, so reportLocation runs on the handler.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                handler.sendEmptyMessage(2);
            }
        }
    }
}
