/*
 * Shows a single incoming ride order to a vehicle owner, lets them accept it and then start the
 * trip, and uploads the device location meanwhile. Order data arrives as a channel name plus JSON
 * extras, either in the launching intent (handleIntentExtras) or through a broadcast handled by
 * CAllVEHMessageReceiver. Both copy the "information" object into the id and origin fields and
 * show it as the list's only row. A successful accept, or a Vehicle-Match-Success message, sends
 * message 1 to handler, which swaps the row's accept button for the start button. A one-shot
 * location client is restarted every 50 s by locationTimer, and each fix sends message 2, which
 * uploads it.
 */
package com.cyrevik.app.carpool.vehicle;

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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MainCaeAdapter;
import com.cyrevik.app.dialog.SureCarDialog;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class VehicleCallOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, BaseQuickAdapter.RequestLoadMoreListener {
    public RecyclerView recyclerView;
    protected MainCaeAdapter adapter;
    /**
     * Holds at most one order: every path that adds to it clears it first.
     */
    protected List<JSONObject> orders = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private CAllVEHMessageReceiver receiver;
    private String channel;
    private String extras;
    private float originLng;
    private float originLat;
    /**
     * Order id sent by respondOrder; only the Vehicle-Push channel sets it, so a Match-Success
     * message leaves the previous value.
     */
    private String infoId;
    private GeocodeSearch geocodeSearch;
    private Context context;
    private TextView refreshButton;
    private TextView stopButton;

    private LatLng cameraTarget;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private double longitude;
    private double latitude;
    /**
     * Timer length; each time it elapses a new one-shot location request is made, so fixes are
     * requested about every 50 s.
     */
    private long locationTimeoutMs = 50 * 1000;
    private long tickIntervalMs = 1000;
    /**
     * Id sent by startTrip; both channels set it from information.id.
     */
    private String startId;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity.
     * Message 1 swaps the buttons in row 0, the only row; message 2 uploads the last stored
     * location.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    adapter.getViewByPosition(0, R.id.tv_callorder).setVisibility(View.GONE);
                    adapter.getViewByPosition(0, R.id.tv_startorder).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    uploadLocation();
                    break;
            }
        }
    };
    // Restarts itself when finished so that the location is refreshed periodically
    private CountDownTimer locationTimer = new CountDownTimer(locationTimeoutMs, tickIntervalMs) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Calls startLocation again on a client set up for one-shot mode, so each cycle asks
            // for one fix. The timer is cancelled by a successful finishService and in onDestroy.
            locationTimer.start();
            locationClient.startLocation();
        }
    };


    /**
     * Posts the order id and origin coordinates to accept the order. On code 0 it shows a toast
     * and sends message 1 so the row switches to the start button; other codes give no feedback.
     */
    private void respondOrder(final String infoId, final float originLng, final float originLat) {
        RequestParams params = new RequestParams();
        params.put("info_id", infoId);
        params.put("lng", originLng);
        params.put("lat", originLat);
        params.toString();
        HttpHelper.post("https://api.example/mobile/vehicle/response", params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject response = JSON.parseObject(new String(responseBody));
                int code = response.getIntValue("code");
                if (code == 0) {
                    showToast2("接单成功");
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("接单失敗");
            }
        });
    }

    private void initViews() {
        receiver = new CAllVEHMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("com.cyrevik.app.CALLVEHMESSAGERECEIVED_ACTION");
        // On API 33 and above the receiver is registered as not exported; below that, only senders
        // holding the named permission can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        geocodeSearch = new GeocodeSearch(this);
        refreshButton = (TextView) findViewById(R.id.tv_refresorder);
        stopButton = (TextView) findViewById(R.id.tv_stoporder);
        refreshButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        // Started before locationClient exists; its first onFinish comes 50 s later, by which time
        // startLocation in onCreate has created the client.
        locationTimer.start();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }

    private MainCaeAdapter createAdapter() {
        adapter = new MainCaeAdapter(orders);
        return adapter;
    }


    /**
     * Posts the given id to start the trip and shows a toast on code 0. Parse errors are caught
     * and printed, and network failures are ignored.
     */
    private void startTrip(String driver_id) {
        RequestParams params = new RequestParams();
        params.put("id", driver_id);
        params.toString();
        HttpHelper.post("https://api.example/mobile/vehicle/start", params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = JSON.parseObject(new String(responseBody));
                    int code = response.getIntValue("code");
                    if (code == 0) {
                        showToast2("接到乘客开始行程");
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

    private void setItemChildClickListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is ignored; both buttons act on the single order stored in the
                // fields.
                switch (view.getId()) {
                    case R.id.tv_callorder:
                        respondOrder(infoId, originLng, originLat);
                        break;
                    case R.id.tv_startorder:
                        startTrip(startId);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "DriverCallOrderActivity";
        setContentView(R.layout.activity_vehiclecallorder);
        context = this;
        initViews();
        // Must follow initViews, since the parsed order is pushed into the adapter created there;
        // the child click listener likewise needs that adapter.
        startLocation();
        handleIntentExtras();
        setItemChildClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the client is destroyed, so onFinish cannot call
        // startLocation on a destroyed client.
        unregisterReceiver(receiver);
        locationTimer.cancel();
        locationClient.stopLocation();
        locationClient.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

    }

    private void startLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置为单次定位
        locationOption.setOnceLocation(true);
        // 设置返回地址信息
        locationOption.setNeedAddress(true);
        // 关闭定位缓存
        locationOption.setLocationCacheEnable(false);

        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Only error code 0 counts as a fix. The coordinates are stored in fields first, then
        // message 2 makes uploadLocation read them on the handler's thread.
        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
            LatLng location = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            handler.sendEmptyMessage(2);
        }
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        cameraTarget = cameraPosition.target;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
        if (code == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresorder:
                // Clears the single row; the stored ids and coordinates are kept until another
                // order is parsed.
                orders.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_stoporder:
                showStopDialog();
                break;
        }
    }

    private void showStopDialog() {
        // The left button confirms stopping and calls finishService; the right button only closes
        // the dialog.
        final SureCarDialog dialog = new SureCarDialog(context, "停止接单", "再次接单，请进入我的-车主中心点击【开始接单】，重新进入接单状态", "确认停止", "暂不停止");
        dialog.show();
        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishService();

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
     * Posts with no parameters to end the service. On code 0 it shows a toast and cancels
     * locationTimer, which ends the periodic location requests; the activity stays open. Code 1001
     * calls DeviceTokenUtils.gettoken, 1004 shows the server message, and failures are ignored.
     */
    private void finishService() {
        RequestParams params = new RequestParams();
        HttpHelper.post("https://api.example/mobile/vehicle/finish", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Same token refresh as in uploadLocation: any non-empty ACCESS-TOKEN header
                // replaces AppConfig.accessToken.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }

                    }
                }
                JSONObject res = JSON.parseObject(new String(response));
                int code = res.getIntValue("code");
                if (code == 0) {
                    showToast2("停止服务");
                    locationTimer.cancel();
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else if (code == 1004) {
                    showToast2(res.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Sends the last fix stored by onLocationChanged; it only runs through message 2, which is
     * sent right after those fields are set.
     */
    private void uploadLocation(){
        RequestParams params = new RequestParams();
        params.put("lng", longitude);
        params.put("lat", latitude);
        HttpHelper.post("https://api.example/mobile/vehicle/collection", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }

                    }
                }
                // Code 1001 calls DeviceTokenUtils.gettoken and 1004 shows the server message;
                // success and other codes are not reported.
                JSONObject res = JSON.parseObject(new String(response));
                int code = res.getIntValue("code");
                if (code == 0) {
                    // 上传成功，无需处理
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else if (code == 1004) {
                    showToast2(res.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Parses the launching intent. A missing channel makes channel.equals throw, and the catch
     * below prints the error and leaves the list empty.
     */
    private void handleIntentExtras() {
        channel = getIntent().getStringExtra("channel");
        extras = getIntent().getStringExtra("extras");
        orders.clear();
        try {
            JSONObject ext = JSON.parseObject(extras);
            // A new order to accept: infoId and startId both take information.id. Pull-to-refresh
            // and load-more are turned off because the list holds this one row.
            if (channel.equals("Vehicle-Push")) {
                infoId = ext.getJSONObject("information").getString("id");
                startId = ext.getJSONObject("information").getString("id");
                originLng = ext.getJSONObject("information").getFloat("olng");
                originLat = ext.getJSONObject("information").getFloat("olat");
                orders.add(ext.getJSONObject("information"));
                adapter.setNewData(orders);
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setEnabled(false);
                adapter.loadMoreEnd(true);

            } else if (channel.equals("Vehicle-Match-Success")) {
                {
                    startId = ext.getJSONObject("information").getString("id");
                    originLng = ext.getJSONObject("information").getFloat("olng");
                    originLat = ext.getJSONObject("information").getFloat("olat");
                    orders.add(ext.getJSONObject("information"));
                    adapter.setNewData(orders);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setEnabled(false);
                    adapter.loadMoreEnd(true);
                    // Posting defers message 1 to a later turn of the main loop, giving the row
                    // set by setNewData a chance to be laid out before handler looks up row 0.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inner class, so it writes the activity's fields directly. It mirrors handleIntentExtras but
     * reads the broadcast's extras into locals, leaving the channel and extras fields unchanged.
     */
    public class CAllVEHMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyrevik.app.CALLVEHMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                // Clearing before parsing means an unknown channel or a parse failure leaves the
                // list empty without notifying the adapter.
                orders.clear();
                String channel = intent.getStringExtra("channel");
                String extras = intent.getStringExtra("extras");
                try {
                    JSONObject ext = JSON.parseObject(extras);
                    if (channel.equals("Vehicle-Push")) {
                        infoId = ext.getJSONObject("information").getString("id");
                        startId = ext.getJSONObject("information").getString("id");
                        originLng = ext.getJSONObject("information").getFloat("olng");
                        originLat = ext.getJSONObject("information").getFloat("olat");
                        orders.add(ext.getJSONObject("information"));
                        adapter.setNewData(orders);
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setEnabled(false);
                        adapter.loadMoreEnd(true);
                    } else if (channel.equals("Vehicle-Match-Success")) {
                        startId = ext.getJSONObject("information").getString("id");
                        originLng = ext.getJSONObject("information").getFloat("olng");
                        originLat = ext.getJSONObject("information").getFloat("olat");
                        orders.add(ext.getJSONObject("information"));
                        adapter.setNewData(orders);
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setEnabled(false);
                        adapter.loadMoreEnd(true);
                        // Sent directly, not through recyclerView.post, because the activity is
                        // already running and row 0 was shown through setNewData just above.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

}
