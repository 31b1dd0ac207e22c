/*
 * Runs the screen a rider sees after calling a cdd driver. It counts down while waiting, reacts to
 * push payloads, and falls back to a list of nearby drivers the rider can phone directly. Payloads
 * arrive first in the launching intent (handleIntentExtras) and later through the registered
 * broadcast receiver, and both parse the same channels: queue progress, a driver match and a
 * driver accept, with rematch handled by the receiver alone. Countdown ends and timer ticks are
 * funnelled through messageHandler on the main thread, which starts rematching, the nearby-driver
 * fetch, the fallback views or route drawing. Fields such as step, countDownCount, infoId and
 * mobile are shared state that these paths read and overwrite. The route between pickup and
 * drop-off is planned with the AMap route search and drawn with a driving overlay.
 */
package com.cyrevik.app.carpool.cdd;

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
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CallCddAdapter;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.map.DrivingRouteOverlay;
import com.cyrevik.app.dialog.SureCarDialog;
import com.cyrevik.app.time.CountDownView;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.MapScroViewContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Serves as its own click listener for the header and call buttons and as the AMap route listener;
 * of the four route callbacks, only the driving one does any work.
 */
public class UserCallCddActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * Null until a Cdd-Match-Success payload arrives, then true; the back button tests it with
     * Boolean.TRUE.equals, so the null case simply finishes the screen.
     */
    private Boolean isMatched;
    /**
     * Coordinates kept as strings, first read from the LngA/LatA/LngB/LatB extras and overwritten
     * by any match or accept payload; message 6 parses them only when all four are non-empty.
     */
    private String startLng, startLat, endLng, endLat;
    private String extras;
    /**
     * Rematch stage sent to the server; it starts at 1 and only moves forward, a queue push with
     * step 1 raising it to 2 and one with step 2 raising it to 3, and the nearby-driver fallback
     * is taken only while it is still 1.
     */
    private String step = "1";

    private CAllCddMessageReceiver messageReceiver;
    private String channel;
    private String notificationId;
    private String type;
    /**
     * Number dialled once CALL_PHONE is granted; it is set by a match or accept payload or by
     * tapping a driver in the fallback list, so whichever of these came last is used.
     */
    private String mobile;
    private Context context;
    private String order;
    /**
     * Trip id sent as the id parameter by the rematch, cancel and position requests; read from the
     * infoid extra and replaced by the id in a match or accept payload.
     */
    private String infoId;

    /**
     * Backing list for the fallback driver list; requestNearbyDrivers clears and refills it in
     * place and hands the same list back to the adapter.
     */
    protected List<JSONObject> driverList = new ArrayList<JSONObject>();
    protected CallCddAdapter adapter;

    public RecyclerView recyclerView;
    private TextView smText, waitText, callDriverText, cancelText, nickText, ageText, comeInText;
    private RelativeLayout vehicleLayout, callLayout;
    private LinearLayout tipLayout;


    CountDownView countDownView;
    private ImageView backIcon;


    private SimpleDraweeView headerImage;
    private RatingBar ratingBar;

    private MapScroViewContainer mapContainer;
    private AMap aMap;
    private MapView mapView;
    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private TextView routeContent;
    private ScrollView scrollView;



    /**
     * mapView.onCreate must get the saved state before the map is used. initViews runs before
     * handleIntentExtras because the latter writes into the views and queues message 6, and
     * setItemChildClickListener comes last because the adapter only exists once initViews has
     * created it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cdd);
        context = this;
        mapView = (MapView) findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        initViews();
        handleIntentExtras();
        setItemChildClickListener();
    }



    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(scrollView);
        routeContent = (TextView) findViewById(R.id.route_content);
        // Registered here and unregistered in onDestroy, so later pushes for this trip reach the
        // screen only while the activity exists.
        messageReceiver = new CAllCddMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver early among receivers when the action is sent as an
        // ordered broadcast.
        filter.setPriority(1000);
        filter.addAction("com.cyrevik.app.CALLCDDMESSAGERECEIVED_ACTION");
        // From Android 13 a runtime-registered receiver must declare whether other apps can reach
        // it; on older versions the permission string instead limits delivery to senders that hold
        // that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // These extras are read before handleIntentExtras runs, so a match or accept payload in
        // that method can still overwrite the coordinates and the id.
        infoId = getIntent().getStringExtra("infoid");
        order = getIntent().getStringExtra("order");
        startLng = getIntent().getStringExtra("LngA");
        startLat = getIntent().getStringExtra("LatA");
        endLng = getIntent().getStringExtra("LngB");
        endLat = getIntent().getStringExtra("LatB");
        type = getIntent().getStringExtra("type");
        countDownView = (CountDownView) findViewById(R.id.countDownView);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tishi);
        smText = (TextView) findViewById(R.id.tv_sm);
        waitText = (TextView) findViewById(R.id.tv_waite);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        callDriverText = (TextView) findViewById(R.id.tv_calldriver);
        comeInText = (TextView) findViewById(R.id.tv_comexinchen);
        vehicleLayout = (RelativeLayout) findViewById(R.id.rl_vehicle);
        callLayout = (RelativeLayout) findViewById(R.id.rl_call);
        ageText = (TextView) findViewById(R.id.tv_cddage);
        nickText = (TextView) findViewById(R.id.tv_nick);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);

        backIcon.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        callDriverText.setOnClickListener(this);
        comeInText.setOnClickListener(this);


        // Each countdown end increments countDownCount: after the first and second ends the
        // countdown restarts, and the third sends message 1 to fetch nearby drivers. Paths that
        // set the count to 4 make later ends land on 5, 6 and so on, which match neither branch,
        // so the cycle stays stopped.
        countDownView.setAddCountDownListener(new CountDownView.CountDownListener() {
            @Override
            public void countDownFinished() {
                countDownCount++;
                if (countDownCount == 3) {
                    messageHandler.sendEmptyMessage(1);//三次倒计时结束 触发拉取附近司机
                } else if (countDownCount == 1 || countDownCount == 2) {
                    countDownView.startCountDown();
                }

            }
        });
        // The first of the three countdown rounds begins at once.
        countDownView.startCountDown();
        // Unless the screen was opened with type 1, a stage-1 rematch is requested straight away;
        // the request itself goes out after the two-second delay inside requestRematch.
        if (!"1".equals(type)) {
            requestRematch("1");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Rows are separated by a 15-unit divider in the divider colour.
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context,
                LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
        adapter = createAdapter();

        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Assigns the field as well as returning the adapter, so adapter is already set before the
     * caller stores the result.
     */
    private CallCddAdapter createAdapter() {
        return adapter = new CallCddAdapter(driverList);
    }

    /**
     * The step parameter shadows the field, so the caller decides which stage is sent; message 4
     * passes the field's current value. The POST is posted two seconds later through a Handler
     * bound to the calling thread's looper, and every caller here runs on the main thread,
     * including the receiver's onReceive.
     */
    private void requestRematch(String step) {
        RequestParams params = new RequestParams();
        params.put("id", infoId);
        params.put("step", step);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpHelper.post("https://cabs.carpool.example/mobile/info/cdd/rematch", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responsve) {
                        // Any ACCESS-TOKEN response header with a non-empty value replaces the
                        // shared token in AppConfig; every request handler in this screen repeats
                        // this loop.
                        for (Header header : headers) {
                            if (header.getName().equals("ACCESS-TOKEN")) {
                                if (!StringUtils.isEmpty(header.getValue())) {
                                    AppConfig.accessToken = header.getValue();
                                }
                            }
                        }
                        String jsonstr = new String(responsve);
                        JSONObject jsonobject = JSON.parseObject(jsonstr);
                        int code = jsonobject.getIntValue("code");
                        // Code 1001 fetches a new device token through DeviceTokenUtils; the
                        // rematch reply is otherwise not acted on.
                        if (code == 1001) {
                            DeviceTokenUtils.gettoken(context);
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * Handles the payload carried by the intent that opened the screen, in the same shape the
     * receiver handles later. Any exception inside the try, such as a null channel or a score that
     * is not a number, is logged and ends that branch early, but message 6 is still queued, so the
     * route is drawn from whatever coordinates are set.
     */
    private void handleIntentExtras() {
        channel = getIntent().getStringExtra("channel");
        extras = getIntent().getStringExtra("extras");
        notificationId = getIntent().getStringExtra("notifactionId");
        // The notification id must parse as an int; when one is given, that push notification is
        // removed from the tray.
        if (!StringUtils.isEmpty(notificationId)) {
            JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
        }
        try {
            JSONObject jsonObject = JSON.parseObject(extras);
            //判断第一次是否匹配成功，匹配不成功的话向附近的司机拉取司机
            if (channel.equals("Cdd-Push-Queue")) {
                String count = jsonObject.getString("count");
                String step = jsonObject.getString("step");
                // Step -1 or 3 with an empty or 0 count means nobody took the order, and the
                // nearby fallback runs only while this.step is still 1; setting countDownCount to
                // 4 first stops the countdown from triggering the same fetch again. For example,
                // step 3 with count 0 sends message 1, while step 1 moves the field to 2 and the
                // timer below then requests rematch stage 2.
                if ("-1".equals(step) || "3".equals(step)) {
                    if ((StringUtils.isEmpty(count) || "0".equals(count)) && this.step.equals("1")) {
                        countDownCount = 4;
                        messageHandler.sendEmptyMessage(1);
                    }
                } else {
                    if (step.equals("1")) {
                        this.step = "2";
                    } else if (step.equals("2")) {
                        this.step = "3";
                    }
                }
                // The task fires immediately; its run sends message 4 and then cancels the timer,
                // so the 25000 ms period never yields a second run and exactly one rematch with
                // the current step follows.
                timer.schedule(timerTask, 0, 25000);
            } else if (channel.equals("Cdd-Match-Success")) {
                // Only this channel marks the trip as matched, and in this intent path it also
                // asks for the driver's position, which the receiver's version of the branch does
                // not.
                isMatched = true;

                JSONObject driverObject = jsonObject.getJSONObject("driver");
                JSONObject infomaObject = jsonObject.getJSONObject("information");
                startLng = infomaObject.getString("olng");
                startLat = infomaObject.getString("olat");
                endLng = infomaObject.getString("dlng");
                endLat = infomaObject.getString("dlat");
                // This channel reads the driver's picture from avatar and the name from nickname,
                // while Cdd-Accept reads member_avatar and name.
                mobile = driverObject.getString("mobile");
                String member_avatar = driverObject.getString("avatar");
                String name = driverObject.getString("nickname");
                String experience = driverObject.getString("experience");
                String score = driverObject.getString("score");
                infoId = infomaObject.getString("id");
                vehicleLayout.setVisibility(View.VISIBLE);
                headerImage.setImageURI(member_avatar);
                nickText.setText(name);
                ageText.setText("驾龄 ：" + experience);
                // Float.parseFloat needs a numeric score; a missing or non-numeric one throws and
                // skips the remaining view changes through the outer catch.
                ratingBar.setRating(Float.parseFloat(score));
                waitText.setText("司机已抢单 请耐心等待");
                // Count 4 together with stopCountDown ends the countdown cycle for good; the
                // countdown is hidden and the call and tip rows replace the cancel button.
                countDownCount = 4;
                countDownView.setVisibility(View.INVISIBLE);
                callLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                countDownView.stopCountDown();
                requestDriverPosition();
            } else if (channel.equals("Cdd-Accept")) {

                // Accept shows the driver but leaves isMatched unset, so the back button still
                // closes the screen without the confirmation dialog.
                JSONObject driverobject = jsonObject.getJSONObject("driver");
                JSONObject infoobject = jsonObject.getJSONObject("information");

                mobile = driverobject.getString("mobile");
                infoId = infoobject.getString("id");
                startLng = infoobject.getString("olng");
                startLat = infoobject.getString("olat");
                endLng = infoobject.getString("dlng");
                endLat = infoobject.getString("dlat");
                String avatar = driverobject.getString("member_avatar");
                String name = driverobject.getString("name");
                String experience = driverobject.getString("experience");
                String score = driverobject.getString("score");
                vehicleLayout.setVisibility(View.VISIBLE);
                headerImage.setImageURI(avatar);
                nickText.setText(name);
                ageText.setText("驾龄 ：" + experience);
                ratingBar.setRating(Float.parseFloat(score));
                waitText.setText("司机已接单 请等待联系");
                countDownCount = 4;
                countDownView.setVisibility(View.INVISIBLE);
                countDownView.stopCountDown();
                callLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queued rather than run directly, so route planning starts only after onCreate has
        // returned and the views are in place.
        messageHandler.sendEmptyMessage(6);

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user; FLAG_ACTIVITY_NEW_TASK lets the dialer start in its own task.
     */
    private void dialPhone(String mobile) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + mobile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Asks the server to cancel trip infoId and maps the reply code to a toast: 0 and 1050 also
     * end the countdown and close the screen, 1052 and 1053 end the countdown but keep the screen
     * open, 1051 only shows a message, and 1001 refreshes the device token.
     */
    private void cancelCall() {
        RequestParams params = new RequestParams();
        params.put("id", infoId);

        HttpHelper.post("https://cabs.carpool.example/mobile/info/cdd/cancel", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responsve) {

                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                // A body that is not JSON, or one that parses to null, ends up in the catch and is
                // only logged, leaving the screen as it was.
                try {
                    String jsonstr = new String(responsve);
                    JSONObject jsonobject = JSON.parseObject(jsonstr);
                    int code = jsonobject.getIntValue("code");
                    if (code == 0) {
                        showToast2("取消订单成功");
                        countDownCount = 4;
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                        finish();
                    } else if (code == 1050) {
                        showToast2("行程未创建");
                        countDownCount = 4;
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                        finish();
                    } else if (code == 1051) {
                        showToast2("行程未结束！");
                    } else if (code == 1052) {
                        showToast2("行程已开始，不能取消！");
                        countDownCount = 4;
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                    } else if (code == 1053) {
                        showToast2("行程已结束！");
                        countDownCount = 4;
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called after a match arrives in the launching intent; a reply code of 0 only shows a toast,
     * and no position data is read from the body.
     */
    private void requestDriverPosition() {
        RequestParams params = new RequestParams();
        params.put("id", infoId);

        HttpHelper.get("https://cabs.carpool.example/mobile/info/cdd/position", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responsve) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String jsonstr = new String(responsve);
                JSONObject jsonobject = JSON.parseObject(jsonstr);
                int code = jsonobject.getIntValue("code");
                if (code == 0) {
                    showToast2("匹配代驾位置信息成功");
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }

            }
        });
    }

    /**
     * The left button keeps waiting by only closing the dialog; the right button sends the cancel
     * request and stops and hides the countdown at once, without waiting for the server's reply.
     */
    private void showCancelDialog() {
        final SureCarDialog dialog = new SureCarDialog(context, "平台正在为您呼叫代驾", "返回将关闭呼叫界面，请在拼车-呼叫代驾-我的行程查看行程记录", "等待呼叫", "关闭呼叫");
        dialog.show();
        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCall();
                countDownView.setVisibility(View.INVISIBLE);
                countDownView.stopCountDown();
                dialog.dismiss();
            }
        });
    }

    /**
     * AndPermission calls this for request code 100 when CALL_PHONE is refused; the settings
     * dialog appears only when the refusal is permanent, otherwise nothing happens and the user
     * can tap again.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * 同意授权
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
        // mobile is read at grant time, so the number dialled is the one set by the last tap or
        // payload before the request.
        dialPhone(mobile);//授权成功 拨打电话
    }

    /**
     * Lists drivers around the pickup point, asking for the first page with a page size of five.
     * An empty or missing list empties the adapter and sends message 2; otherwise the list is
     * replaced and message 3 shows it.
     */
    private void requestNearbyDrivers() {
        RequestParams params = new RequestParams();
        params.put("lng", startLng);
        params.put("lat", startLat);
        params.put("page", 1);
        params.put("pagesize", 5);

        params.toString();
        HttpHelper.get("https://cabs.carpool.example/mobile/driver/lists", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responsve) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String jsonstr = new String(responsve);
                try {
                    JSONObject jsonobject = JSON.parseObject(jsonstr);
                    int code = jsonobject.getIntValue("code");
                    if (code == 0) {
                        // Drivers are expected under data.list in the reply.
                        JSONArray array = jsonobject.getJSONObject("data").getJSONArray("list");
                        if (array == null || array.size() == 0) {//代表暂无司机
                            driverList.clear();
                            adapter.setNewData(driverList);
                            messageHandler.sendEmptyMessage(2);
                        } else {
                            // Clearing before adding means a repeated fetch replaces the rows
                            // instead of stacking duplicates.
                            driverList.clear();
                            addDrivers(array);
                            adapter.setNewData(driverList);
                            messageHandler.sendEmptyMessage(3);//说明司机们繁忙的
                        }

                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Appends each element in array order; the only caller clears driverList first.
     */
    private void addDrivers(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            driverList.add(jsonObject);
        }
    }

    /**
     * Only the tv_call child of a row is handled: it stores that row's mobile and starts the same
     * CALL_PHONE request as the header call button, so the grant callback dials this driver.
     */
    private void setItemChildClickListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_call:
                        try {
                            JSONObject jsonObject = (JSONObject) adapter.getData().get(position);
                            jsonObject.getString("_id");
                            mobile = jsonObject.getString("mobile");
                            // Request code 100 ties the outcome to getTokenYes and getTokenNo; the
                            // rationale dialog resumes or cancels the pending request according to
                            // the user's choice.
                            AndPermission.with(UserCallCddActivity.this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(UserCallCddActivity.this).rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                    AlertDialog.newBuilder(UserCallCddActivity.this)
                                            .setTitle("友好提醒").setMessage("允许”示例出行“在你使用该应用时拨打电话吗？").setPositiveButton("好", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            rationale.resume();
                                        }
                                    }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            rationale.cancel();
                                        }
                                    }).show();
                                }
                            }).start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        });
    }


    /**
     * Counts countdown ends: values 1 and 2 restart the countdown, 3 triggers the nearby fetch,
     * and paths that want the cycle finished set it to 4; the rematch channel resets it to 0.
     */
    private int countDownCount = 0;
    private final int maxPlaceholder = 2;
    /**
     * java.util.Timer runs its task on a background thread without a looper, so the task only
     * posts message 4; calling requestRematch there directly would fail, since that method builds
     * a Handler on the current thread.
     */
    Timer timer = new Timer();
    /**
     * Shared by the first schedule and by every queue push; its run cancels whichever timer the
     * field holds at that moment, which after a push is the newly created one.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.sendEmptyMessage(4);
            timer.cancel();
        }
    };
    /**
     * Created on first use and reused for every route search.
     */
    private ProgressDialog progressDialog = null;// 搜索时进度条

    /**
     * Created with the activity on the main thread, so it runs on the main looper and is where
     * background callbacks switch over to touch views. Code 1 fetches nearby drivers, 2 shows the
     * no-driver state, 3 shows the recommended list, 4 sends a rematch with the current step, and
     * 6 plans the route.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    requestRematch(step);
                    break;
                case 1:
                    requestNearbyDrivers();
                    break;
                case 2:
                    // Hides the list heading and the countdown, leaving only the no-driver
                    // message.
                    smText.setVisibility(View.GONE);
                    countDownView.stopCountDown();
                    countDownView.setVisibility(View.INVISIBLE);
                    waitText.setText("附近暂无代驾司机");
                    break;
                case 3:
                    // The fetch has taken the countdown's place, so it is stopped and the
                    // recommended driver list is shown.
                    countDownView.stopCountDown();
                    countDownView.setVisibility(View.INVISIBLE);
                    smText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    smText.setText("推荐司机");
                    waitText.setText("附近司机繁忙，请直接电话联系");
                    break;
                case 6:
                    // If any coordinate is missing the route step is skipped, leaving the map
                    // without markers or a route.
                    if (!StringUtils.isEmpty(startLat) && !StringUtils.isEmpty(startLng) && !StringUtils.isEmpty(endLat) && !StringUtils.isEmpty(endLng)) {
                        startPoint = new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng));
                        endPoint = new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng));
                        // initRouteSearch must come first, because addRouteMarkers needs aMap and
                        // searchRouteResult needs routeSearch, both set there; the 2 selects the
                        // driving query.
                        initRouteSearch();
                        addRouteMarkers();
                        searchRouteResult(2, RouteSearch.DrivingDefault);

                    }
                    break;
            }
        }
    };


    /**
     * Handles later pushes for the same trip, repeating handleIntentExtras with three differences:
     * a fresh Timer for each queue push, no driver-position request after a match, and an extra
     * rematch channel. It never queues message 6, so a later payload does not redraw the route.
     */
    public class CAllCddMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyrevik.app.CALLCDDMESSAGERECEIVED_ACTION".equals(intent.getAction())) {

                String channel = intent.getStringExtra("channel");
                String extras = intent.getStringExtra("extras");
                // Writes the activity's notificationId field rather than a local variable.
                notificationId = intent.getStringExtra("notifactionId");
                if (!StringUtils.isEmpty(notificationId)) {
                    JPushInterface.clearNotificationById(UserCallCddActivity.this.context, Integer.valueOf(notificationId));
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(extras);
                    //判断第一次是否匹配成功，匹配不成功的话向附近的司机拉取司机
                    if (channel.equals("Cdd-Push-Queue")) {
                        String count = jsonObject.getString("count");
                        String step = jsonObject.getString("step");
                        if ("-1".equals(step) || "3".equals(step)) {
                            if ((StringUtils.isEmpty(count) || "0".equals(count)) && UserCallCddActivity.this.step.equals("1")) {
                                countDownCount = 4;
                                messageHandler.sendEmptyMessage(1);
                            }
                        } else {
                            if (step.equals("1")) {
                                UserCallCddActivity.this.step = "2";
                            } else if (step.equals("2")) {
                                UserCallCddActivity.this.step = "3";
                            }
                        }
                        // A cancelled java.util.Timer cannot take new tasks and a TimerTask cannot
                        // be scheduled twice, so each push gets a new Timer and a wrapper task
                        // that runs the shared timerTask body.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timerTask.run();
                            }
                        }, 0, 25000);
                    } else if (channel.equals("Cdd-Match-Success")) {
                        isMatched = true;
                        JSONObject driverObject = jsonObject.getJSONObject("driver");
                        JSONObject infomaObject = jsonObject.getJSONObject("information");
                        startLng = infomaObject.getString("olng");
                        startLat = infomaObject.getString("olat");
                        endLng = infomaObject.getString("dlng");
                        endLat = infomaObject.getString("dlat");
                        mobile = driverObject.getString("mobile");
                        String member_avatar = driverObject.getString("avatar");
                        String name = driverObject.getString("nickname");
                        String experience = driverObject.getString("experience");
                        String score = driverObject.getString("score");
                        infoId = infomaObject.getString("id");
                        vehicleLayout.setVisibility(View.VISIBLE);
                        headerImage.setImageURI(member_avatar);
                        nickText.setText(name);
                        ageText.setText("驾龄 ：" + experience);
                        ratingBar.setRating(Float.parseFloat(score));
                        waitText.setText("司机已抢单 请耐心等待");
                        countDownCount = 4;
                        countDownView.setVisibility(View.INVISIBLE);
                        countDownView.stopCountDown();
                        callLayout.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                    } else if (channel.equals("Cdd-Accept")) {
                        JSONObject driverobject = jsonObject.getJSONObject("driver");
                        JSONObject infoobject = jsonObject.getJSONObject("information");
                        startLng = infoobject.getString("olng");
                        startLat = infoobject.getString("olat");
                        endLng = infoobject.getString("dlng");
                        endLat = infoobject.getString("dlat");
                        mobile = driverobject.getString("mobile");
                        infoId = infoobject.getString("id");
                        String avatar = driverobject.getString("member_avatar");
                        String name = driverobject.getString("name");
                        String experience = driverobject.getString("experience");
                        String score = driverobject.getString("score");
                        vehicleLayout.setVisibility(View.VISIBLE);
                        headerImage.setImageURI(avatar);
                        nickText.setText(name);
                        ageText.setText("驾龄 ：" + experience);
                        ratingBar.setRating(Float.parseFloat(score));
                        waitText.setText("司机已接单 请等待联系");
                        countDownCount = 4;
                        countDownView.setVisibility(View.INVISIBLE);
                        countDownView.stopCountDown();
                        callLayout.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                    } else if (channel.equals("rematch")) {
                        UserCallCddActivity.this.requestRematch("1");
                        countDownCount = 0;
                        countDownView.startCountDown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The back button asks for confirmation only once a match has been recorded; tv_comexinchen
     * and tv_cancel both go straight to cancelCall without a dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (Boolean.TRUE.equals(isMatched)) {
                    showCancelDialog();
                } else {
                    finish();
                }
                break;
            case R.id.tv_calldriver:
                // Dials the matched driver once CALL_PHONE is granted; mobile was set by the match
                // or accept payload.
                AndPermission.with(this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(UserCallCddActivity.this).rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog.newBuilder(UserCallCddActivity.this)
                                .setTitle("友好提醒").setMessage("允许”示例出行“在你使用该应用时拨打电话吗？").setPositiveButton("好", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.resume();
                            }
                        }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        }).show();
                    }
                }).start();

                break;
            case R.id.tv_comexinchen:
                cancelCall();
                break;
            case R.id.tv_cancel:
                cancelCall();
                break;
            default:
                break;
        }
    }

    /**
     * The MapView lifecycle is forwarded from each activity callback as the map SDK requires, and
     * the receiver registered in initViews is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    /**
     * startPoint must be set, and message 6 creates both points just before calling this. The
     * driving result arrives asynchronously in onDriveRouteSearched, which dismisses the progress
     * dialog shown here.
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
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * 添加路线起始点标记
     */
    private void addRouteMarkers() {
        // CoordinateUtils turns each search point into a map position for its start or end marker.
        aMap.addMarker(new MarkerOptions().position(CoordinateUtils.convertToLatLng(startPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        aMap.addMarker(new MarkerOptions().position(CoordinateUtils.convertToLatLng(endPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
    }


    /**
     * The map object is fetched only once and then reused, while a new RouteSearch with this
     * activity as listener is built on each call.
     */
    private void initRouteSearch() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The settings are applied again on every call because one dialog instance is reused
        // across searches.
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
     * Only driving queries are issued here, so this callback and the ride and walk ones have
     * nothing to do.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * The map is cleared first, which also removes the markers from addRouteMarkers, and only the
     * first returned path is drawn. A failing error code leaves the map empty and shows no
     * message.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(context, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(true);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    // Distance is divided by 1000 for kilometres and duration by 60 for minutes,
                    // the latter with integer division, so 1799 seconds shows as 29 minutes.
                    float distancef = drivePath.getDistance() / 1000;
                    long second = drivePath.getDuration() / 60;
                    routeContent.setText("里程：" + distancef + "km    " + "时间：" + "约" + second + "分钟");
                } else if (result != null && result.getPaths() == null) {
                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                showToast2("对不起，没有搜索到相关数据！");
            }
        }
    }


    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * Forwards the pause to the MapView, matching the onResume call above.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
