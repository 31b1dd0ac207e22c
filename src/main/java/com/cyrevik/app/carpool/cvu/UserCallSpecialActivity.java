/*
 * Runs the waiting screen shown after a passenger places a "cvu" or "txi" call. It counts down
 * while the server rematches, reacts to push messages that report queue progress or a driver
 * match, and draws the driving route between origin and destination on an AMap view. onCreate runs
 * initViews, which reads the launch extras and starts the countdown, then handlePushIntent, which
 * applies any push carried by the launch intent. Later pushes arrive through CAllMessageReceiver
 * and follow the same channel branches. Countdown expiry, timer ticks, list results and new
 * coordinates all post numbered messages to one main-thread handler. Fields such as infoId,
 * category, rematchStep, countDownRound and the four coordinate strings are overwritten by
 * whichever path runs last.
 */
package com.cyrevik.app.carpool.cvu;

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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.phillipcalvin.iconbutton.IconButton;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CallSoecialAdapter;
import com.cyrevik.app.bean.CallDriverBean;
import com.cyrevik.app.comments.MyWebViewActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.time.CountDownView;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.MapScroViewContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Serves as the click listener for every button wired in initViews and as the route-search
 * listener, so AMap delivers driving results to onDriveRouteSearched. The load-more interface is
 * implemented with an empty callback.
 */
public class UserCallSpecialActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener, BaseQuickAdapter.RequestLoadMoreListener {
    private TextView vintageView;
    private TextView plateView,waitText;
    private TextView callDriverButton, cancelXinchenView, cancelView;
    private SimpleDraweeView headerImage;
    private String pushChannel, pushExtras, notificationId, infoId, driverMobile;
    private RatingBar ratingBar;
    /**
     * Stays null until a match-success push sets it to true. onClick compares it with
     * Boolean.TRUE, so a null value counts as "not matched" rather than throwing.
     */
    private Boolean matchSuccess;
    private CallDriverBean callDriverBean;
    private LinearLayout thirdLayout;
    private MapScroViewContainer mapContainer;
    private AMap aMap;
    private MapView mapView;
    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private TextView routeContentText;
    private ScrollView scrollView;
    private IconButton yirenButton, txiButton;
    private TextView txiWaitText;
    CountDownView countDownView;
    /**
     * Counts how many times the countdown view has finished. Rounds 1 and 2 restart the countdown,
     * and round 3 asks for the nearby driver list. Match, accept and cancel paths set the value to
     * 4, which none of those checks handle, so a late finish then does nothing. A "rematch" push
     * resets it to 0.
     */
    private int countDownRound = 0;
    public RecyclerView recyclerView;
    /**
     * This is the single list the adapter displays. fetchNearbyList clears and refills this same
     * instance and then hands it back through setNewData.
     */
    protected List<JSONObject> dataList = new ArrayList<JSONObject>();
    protected CallSoecialAdapter adapter;
    private Context context;
    /**
     * category ("cvu" or "txi") selects the endpoints, titles and fallback buttons. When type is
     * "1", the shorter calling text is shown and initViews skips its first rematch request.
     * dialFlag is only ever set to "1", by a list-row click.
     */
    private String dialFlag = "0", category, type;
    /**
     * java.util.Timer cannot schedule again once cancelled, and timerTask cancels this field on
     * its first run. For that reason the broadcast receiver installs a fresh Timer before each
     * schedule.
     */
    Timer timer = new Timer();
    /**
     * Holds the rematch step the client reports to the server. It starts at "1". A queue push with
     * step "1" moves it to "2", and one with step "2" moves it to "3". The no-car screen is only
     * shown while it is still "1".
     */
    private String rematchStep = "1";
    private final int retryLimit = 2;
    private ProgressDialog progressDialog = null;
    /**
     * The coordinates are kept as strings, exactly as they come from the bean, the launch extras
     * or a push's "information" object. They are sent unchanged as request parameters and are
     * parsed to doubles only when message 6 is handled.
     */
    private String originLng, originLat, destLng, destLat;
    private TextView titleView, nickText, smText;
    private LinearLayout tipLayout, cancelBar;

    private ImageView backImage;

    /**
     * The receiver is registered in initViews and unregistered in onDestroy, so its lifetime
     * matches this activity's.
     */
    private CAllMessageReceiver receiver;
    private RelativeLayout vehicleLayout, callDriverLayout, cancelLayout;


    /**
     * Runs on the Timer's own background thread. For that reason it only posts message 4 to the
     * main-thread handler instead of touching views. It then cancels the timer, so each schedule
     * call produces exactly one run.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(4);
            timer.cancel();
        }
    };
    /**
     * Created during construction on the main thread, so it is bound to the main looper, and
     * messages posted from the timer thread or from callbacks are handled on the UI thread. The
     * codes are: 1 fetches the nearby list, 2 shows "no cars", 3 shows the list, 4 reports the
     * rematch step, and 6 sets up and searches the route.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    fetchNearbyList();
                    break;
                //附近无车
                case 2:

                    // For "txi", the whole waiting area is hidden and yirenButton is offered as
                    // the alternative. Any category other than "txi" or "cvu" leaves the views
                    // untouched.
                    if ("txi".equals(category)) {
                        tipLayout.setVisibility(View.GONE);
                        callDriverLayout.setVisibility(View.GONE);
                        cancelLayout.setVisibility(View.GONE);
                        cancelBar.setVisibility(View.GONE);
                        thirdLayout.setVisibility(View.VISIBLE);
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                        txiButton.setVisibility(View.GONE);
                        yirenButton.setVisibility(View.VISIBLE);
                        txiWaitText.setVisibility(View.GONE);
                        waitText.setText("附近暂无出租车司机");
                        smText.setText("请选择其他出行方式");
                    } else if ("cvu".equals(category)) {
                        tipLayout.setVisibility(View.GONE);
                        callDriverLayout.setVisibility(View.GONE);
                        cancelLayout.setVisibility(View.GONE);
                        cancelBar.setVisibility(View.VISIBLE);
                        thirdLayout.setVisibility(View.VISIBLE);
                        smText.setVisibility(View.VISIBLE);
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                        txiButton.setVisibility(View.VISIBLE);
                        yirenButton.setVisibility(View.GONE);
                        txiWaitText.setVisibility(View.GONE);
                        waitText.setText("附近暂无快车司机");
                        smText.setText("请选择其他出行方式");
                    }
                    break;
                //显示附近可约车辆列表
                case 3:
                    // This message is posted only after fetchNearbyList received a non-empty list.
                    // It stops the countdown and reveals the recycler view that now holds up to
                    // five rows. The headline wording depends on whether type is "1".
                    countDownView.stopCountDown();
                    countDownView.setVisibility(View.INVISIBLE);
                    smText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    txiWaitText.setVisibility(View.GONE);
                    if ("1".equals(type)) {
                        waitText.setText("该司机繁忙，请直接电话联系");
                    } else {
                        waitText.setText("附近司机繁忙，请直接电话联系");
                    }
                    smText.setText("推荐司机");
                    break;
                //超时
                case 4:
                    //push发送请求更新订单状态
                    if ("Cvu-Push-Queue".equals(pushChannel)) {
                        // The endpoint is chosen by the channel of the most recent push, not by
                        // category. If no queue push has arrived, pushChannel does not match
                        // either branch and message 4 sends nothing.
                        postRematchStep("https://api.rides.example/mobile/info/cvu/rematch", rematchStep);
                    } else if ("Txi-Push-Queue".equals(pushChannel)) {
                        postRematchStep("https://api.rides.example/mobile/info/txi/rematch", rematchStep);
                    }
                    break;
                case 6:
                    //初始化起点终点
                    startPoint = new LatLonPoint(Double.parseDouble(originLat), Double.parseDouble(originLng));
                    endPoint = new LatLonPoint(Double.parseDouble(destLat), Double.parseDouble(destLng));
                    initRouteSearch();
                    addRouteMarkers();
                    searchRouteResult(2, 0);
                    break;
            }
        }
    };

    /**
     * Appends the rows in array order without removing duplicates. fetchNearbyList clears dataList
     * before calling it, so the list holds only the latest page.
     */
    private void addJsonItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            dataList.add(item);
        }
    }

    /**
     * The step parameter shadows the field. Message 4 passes the current rematchStep, while
     * initViews and the "rematch" push always pass "1". Failures are ignored. On success, only the
     * token refresh for code 1001 has an effect; code 0 needs no further action.
     */
    private void postRematchStep(String url, String rematchStep) {
        RequestParams params = new RequestParams();
        params.put("id", infoId);
        params.put("step", rematchStep);
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Every success handler in this class repeats this scan. It copies any non-empty
                // ACCESS-TOKEN response header into the shared static AppConfig.accessToken, so
                // the most recent reply from any request wins.
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                // The body must be JSON with an integer "code". Code 1001 hands control to
                // DeviceTokenUtils.gettoken, and the rematch request itself is not repeated.
                int errorCode = JSON.parseObject(new String(bytes)).getIntValue("code");
                if (errorCode == 0) {

                } else if (errorCode == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }

    /**
     * Relies on onCreate having already called setContentView, assigned context and created
     * mapView. The recycler setup uses context, and message 6 reaches the map through mapView.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(scrollView);
        routeContentText = (TextView) findViewById(R.id.route_content);
        //注册【BroadcastReceiver】
        receiver = new CAllMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // A priority of 1000 only affects ordered broadcasts, where it places this receiver ahead
        // of lower-priority receivers for the same action.
        filter.setPriority(1000);
        filter.addAction("com.cyrevik.app.CALLMESSAGERECEIVED_ACTION");
        // From API 33 (TIRAMISU), runtime receivers must declare whether they are exported.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older releases, the permission argument restricts delivery to senders that hold
            // that permission. The null scheduler means onReceive runs on the main thread.
            registerReceiver(receiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // 读取Intent参数
        infoId = getIntent().getStringExtra("infoid");
        category = getIntent().getStringExtra("cate");
        callDriverBean = (CallDriverBean) getIntent().getSerializableExtra("callDriverBean");
        // A serialized CallDriverBean takes precedence. Its numeric coordinates are turned into
        // strings so they match the form that the push paths store.
        if (callDriverBean != null) {
            originLng = String.valueOf(callDriverBean.getOlng());
            originLat = String.valueOf(callDriverBean.getOlat());
            destLat = String.valueOf(callDriverBean.getDlat());
            destLng = String.valueOf(callDriverBean.getDlng());
        } else {
            // getStringExtra returns null for a missing key rather than throwing, so absent
            // coordinates simply stay null until a push supplies them.
            try {
                originLng = getIntent().getStringExtra("LngA");
                originLat = getIntent().getStringExtra("LatA");
                destLat = getIntent().getStringExtra("LatB");
                destLng = getIntent().getStringExtra("LngB");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Message 6, sent next, is only queued. It runs after onCreate returns, so by then
        // handlePushIntent may already have replaced the coordinates, and it may queue a second
        // message 6 of its own.
        type = getIntent().getStringExtra("type");

        //初始化起点终点
        handler.sendEmptyMessage(6);
        //实例化view
        titleView = (TextView) findViewById(R.id.tv_title);
        countDownView = (CountDownView) findViewById(R.id.countDownView);
        waitText = (TextView) findViewById(R.id.tv_waite);
        txiWaitText = (TextView) findViewById(R.id.tv_waitetxi);
        findViewById(R.id.btn_didi).setOnClickListener(this);
        findViewById(R.id.btn_caocao).setOnClickListener(this);
        findViewById(R.id.btn_shenzhou).setOnClickListener(this);
        yirenButton = (IconButton) findViewById(R.id.btn_yiren);
        txiButton = (IconButton) findViewById(R.id.btn_txi);
        yirenButton.setOnClickListener(this);
        txiButton.setOnClickListener(this);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tishi);
        smText = (TextView) findViewById(R.id.tv_sm);
        backImage = (ImageView) findViewById(R.id.iv_back);
        callDriverButton = (TextView) findViewById(R.id.tv_calldriver);
        cancelXinchenView = (TextView) findViewById(R.id.tv_canclexinchen);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        vehicleLayout = (RelativeLayout) findViewById(R.id.rl_vehicle);
        callDriverLayout = (RelativeLayout) findViewById(R.id.rl_calldriver);
        cancelBar = (LinearLayout) findViewById(R.id.ll_cancel);
        thirdLayout = (LinearLayout) findViewById(R.id.ll_third);
        cancelLayout = (RelativeLayout) findViewById(R.id.rl_canclexinchen);
        nickText = (TextView) findViewById(R.id.tv_nick);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
        vintageView = (TextView) findViewById(R.id.tv_vintage);
        plateView = (TextView) findViewById(R.id.tv_plates);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);

        cancelView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        cancelXinchenView.setOnClickListener(this);
        // A worked example: the first finish sets the counter to 1 and restarts, the second sets
        // it to 2 and restarts, and the third sets it to 3 and posts message 1 to load nearby
        // drivers. Any finish once the counter is 4 or more falls through both checks.
        countDownView.setAddCountDownListener(new CountDownView.CountDownListener() {
            @Override
            public void countDownFinished() {
                if (!StringUtils.isEmpty(infoId)) {
                }
                countDownRound++;
                if (countDownRound == 3) {
                    handler.sendEmptyMessage(1);
                } else if (countDownRound == 1 || countDownRound == 2) {
                    countDownView.startCountDown();
                }
            }
        });
        //请求数据列表
        countDownView.startCountDown();

        //初始化列表
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // context was assigned in onCreate before initViews was called, so the layout manager and
        // divider get the activity and not null.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, 1, 15, R.color.divider_color));
        // createAdapter both assigns the field and returns it, so the adapter is bound to dataList
        // once. Later updates reuse that same list object.
        adapter = createAdapter();
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        // When type is not "1", step "1" of the category's rematch endpoint is posted immediately,
        // in parallel with the countdown. A category other than "cvu" or "txi" leaves the title
        // and texts as the layout defines them.
        if ("cvu".equals(category)) {
            txiWaitText.setVisibility(View.GONE);
            txiButton.setVisibility(View.VISIBLE);
            yirenButton.setVisibility(View.GONE);
            if ("1".equals(type)) {
                waitText.setText("平台正在呼叫司机");
            } else {
                waitText.setText("平台正在呼叫附近司机");
                postRematchStep("https://api.rides.example/mobile/info/cvu/rematch", "1");
            }
            titleView.setText("呼叫快车");
        } else if ("txi".equals(category)) {
            txiWaitText.setVisibility(View.VISIBLE);
            txiButton.setVisibility(View.GONE);
            yirenButton.setVisibility(View.VISIBLE);
            titleView.setText("呼叫出租车");
            if ("1".equals(type)) {
                waitText.setText("平台正在呼叫司机");
            } else {
                waitText.setText("平台正在呼叫附近司机");
                postRematchStep("https://api.rides.example/mobile/info/txi/rematch", "1");
            }
        }

    }

    /**
     * Applies a push that launched this activity, for example from a notification, by using the
     * same channel branches as CAllMessageReceiver. Unlike the receiver, its match and accept
     * branches also queue message 6, so the route is redrawn with the pushed coordinates. It runs
     * after initViews, so its values override those read there.
     */
    private void handlePushIntent() {
        pushChannel = getIntent().getStringExtra("channel");
        pushExtras = getIntent().getStringExtra("extras");
        category = getIntent().getStringExtra("cate");
        notificationId = getIntent().getStringExtra("notifactionId");
        // The notification id extra must be decimal text, because Integer.valueOf parses it before
        // the notification is removed from the tray.
        if (!StringUtils.isEmpty(notificationId)) {
            JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
        }
        // Any exception inside this block, including a missing channel or payload, ends the method
        // in the catch block. The screen then stays as initViews left it.
        try {
            JSONObject data = JSON.parseObject(pushExtras);
            if (pushChannel.equals("Cvu-Push-Queue") || pushChannel.equals("Txi-Push-Queue")) {
                // 排队推送
                String count = data.getString("count");
                String step = data.getString("step");
                // Step "-1" or "3" with an empty or "0" count means the queue has finished with no
                // driver. The no-car message is shown only if rematchStep is still "1", and the
                // counter is set to 4 so the countdown can no longer trigger a list fetch.
                if ("-1".equals(step) || "3".equals(step)) {
                    if (StringUtils.isEmpty(count) || "0".equals(count)) {
                        if (rematchStep.equals("1")) {
                            countDownRound = 4; //超时取消定时器
                            handler.sendEmptyMessage(2);
                        }
                    }
                } else if (step.equals("1")) {
                    rematchStep = "2";
                } else if (step.equals("2")) {
                    rematchStep = "3";
                }
                // A delay of 0 makes timerTask run at once, so message 4 reports the step right
                // away. For example, a push with step "1" moves rematchStep to "2", and step "2"
                // is then posted. Because the task cancels the timer, the 25000 ms period never
                // produces a second run.
                timer.schedule(timerTask, 0, 1000 * 25);
            } else if (pushChannel.equals("Cvu-Match-Success")) {
                // Expects "vehicleinfo" and "information" objects in the payload. The order id and
                // the route coordinates are taken from the push, and the driver card is filled in.
                // matchSuccess is set to true so that the back button cancels the order instead of
                // only closing the screen.
                matchSuccess = true;
                JSONObject vehicleInfo = data.getJSONObject("vehicleinfo");
                JSONObject information = data.getJSONObject("information");
                String avatar = vehicleInfo.getString("avatar");
                String nickname = vehicleInfo.getString("nickname");
                driverMobile = vehicleInfo.getString("mobile");
                String plates = vehicleInfo.getString("plates");
                String vintage = vehicleInfo.getString("vintage");
                infoId = information.getString("id");
                originLng = information.getString("olng");
                originLat = information.getString("olat");
                destLng = information.getString("dlng");
                destLat = information.getString("dlat");

                txiWaitText.setVisibility(View.GONE);
                vehicleLayout.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                cancelBar.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);

                headerImage.setImageURI(avatar);
                nickText.setText(nickname);
                vintageView.setText(vintage);
                // The "score" value must be numeric text. If it is missing or malformed,
                // parseFloat throws, and the rest of the branch, including stopping the countdown
                // and queuing message 6, is skipped through the catch block.
                ratingBar.setRating(Float.parseFloat(vehicleInfo.getString("score")));
                plateView.setText("车牌号 ： " + plates);

                waitText.setText("司机已抢单 请等待联系");


                countDownRound = 4; //超时取消定时器
                countDownView.stopCountDown();
                countDownView.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(6);

            } else if (pushChannel.equals("Txi-Match-Success")) {
                // Reads the same fields from a "taxi" object. Vintage is hidden because this
                // payload has no vintage field.
                matchSuccess = true;
                JSONObject taxi = data.getJSONObject("taxi");
                JSONObject information = data.getJSONObject("information");

                String avatar = taxi.getString("avatar");
                String name = taxi.getString("name");
                driverMobile = taxi.getString("mobile");
                String plates = taxi.getString("plates");
                infoId = information.getString("id");
                originLng = information.getString("olng");
                originLat = information.getString("olat");
                destLng = information.getString("dlng");
                destLat = information.getString("dlat");

                txiWaitText.setVisibility(View.GONE);
                vehicleLayout.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                cancelBar.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);

                headerImage.setImageURI(avatar);
                nickText.setText(name);
                vintageView.setVisibility(View.GONE);
                ratingBar.setRating(Float.parseFloat(taxi.getString("score")));
                plateView.setText("车牌号 ： " + plates);

                waitText.setText("司机已抢单 请等待联系");


                countDownRound = 4; //超时取消定时器
                // Message 6 is queued here before the countdown is stopped. The order makes no
                // difference, because the handler runs the message only after this method returns.
                handler.sendEmptyMessage(6);
                countDownView.stopCountDown();
                countDownView.setVisibility(View.INVISIBLE);

            } else if (pushChannel.equals("Txi-Accept")) {
                JSONObject taxi = data.getJSONObject("taxi");
                JSONObject information = data.getJSONObject("information");
                driverMobile = taxi.getString("mobile");
                infoId = information.getString("id");
                String memberAvatar = taxi.getString("member_avatar");
                String name = taxi.getString("name");
                String plates = taxi.getString("plates");
                String score = taxi.getString("score");
                originLng = information.getString("olng");
                originLat = information.getString("olat");
                destLng = information.getString("dlng");
                destLat = information.getString("dlat");

                txiWaitText.setVisibility(View.GONE);
                vehicleLayout.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                cancelBar.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);


                vintageView.setVisibility(View.GONE);

                headerImage.setImageURI(memberAvatar);
                nickText.setText(name);
                plateView.setText("车牌号：" + plates);
                ratingBar.setRating(Float.parseFloat(score));
                waitText.setText("司机已接单 请耐心等待");


                countDownRound = 4; //超时取消定时器
                countDownView.stopCountDown();
                countDownView.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(6);
            } else if (pushChannel.equals("Cvu-Accept")) {
                JSONObject vehicleInfo = data.getJSONObject("vehicle");
                JSONObject information = data.getJSONObject("information");

                driverMobile = vehicleInfo.getString("mobile");
                infoId = information.getString("id");
                String memberAvatar = vehicleInfo.getString("member_avatar");
                String name = vehicleInfo.getString("name");
                String plates = vehicleInfo.getString("plates");
                String score = vehicleInfo.getString("score");
                String vintage = vehicleInfo.getString("vintage");
                originLng = information.getString("olng");
                originLat = information.getString("olat");
                destLng = information.getString("dlng");
                destLat = information.getString("dlat");

                txiWaitText.setVisibility(View.GONE);
                vehicleLayout.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                cancelBar.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);

                vintageView.setVisibility(View.VISIBLE);

                headerImage.setImageURI(memberAvatar);
                nickText.setText(name);
                vintageView.setText(vintage);
                plateView.setText("车牌号：" + plates);
                ratingBar.setRating(Float.parseFloat(score));
                waitText.setText("司机已接单 请耐心等待");

                countDownRound = 4; //超时取消定时器
                countDownView.stopCountDown();
                countDownView.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(6);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the order named by infoId. Codes 0 and 1050 stop the countdown and close the screen,
     * 1053 only closes it, and 1001 starts token retrieval. Any other code, and any network
     * failure, keeps the screen open; a failure also shows a toast.
     */
    private void postCancel(String url) {
        RequestParams params = new RequestParams();
        params.put("id", infoId);
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast2("取消订单失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                int errorCode = JSON.parseObject(new String(bytes)).getIntValue("code");
                if (errorCode == 0) {
                    showToast2("取消订单");
                    // Setting the counter to 4 before finish ensures that a countdown callback
                    // which fires while the activity closes cannot post message 1.
                    countDownRound = 4;
                    countDownView.stopCountDown();
                    countDownView.setVisibility(View.INVISIBLE);
                    finish();
                } else if (errorCode == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else if (errorCode == 1050) {
                    showToast2("行程未创建");
                    countDownRound = 4;
                    countDownView.setVisibility(View.INVISIBLE);
                    countDownView.stopCountDown();
                    finish();
                } else if (errorCode == 1053) {
                    showToast2("行程已结束");
                    finish();
                }
            }
        });
    }

    /**
     * Returns the same instance that it stores in the field, so the caller's assignment and the
     * field always refer to one adapter.
     */
    private CallSoecialAdapter createAdapter() {
        return adapter = new CallSoecialAdapter(dataList);
    }

    /**
     * 拨打电话
     *
     * @param phoneNunber
     */
    private void dialPhone(String phoneNunber) {
        // ACTION_DIAL opens the dialer with the number filled in. The user still has to confirm
        // the call there.
        Intent intent = new Intent(Intent.ACTION_DIAL);

        Uri data2 = Uri.parse("tel:" + phoneNunber);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data2);
        startActivity(intent);
    }

    /**
     * 所有可预约的车
     */
    private void fetchNearbyList() {
        // The URL stays empty when the category is neither "cvu" nor "txi". Only the first page of
        // five drivers near the origin is requested.
        String url = "";
        RequestParams params = new RequestParams();
        if ("cvu".equals(category)) {
            url = "https://api.rides.example/mobile/vehicle/lists";
        } else if ("txi".equals(category)) {
            url = "https://api.rides.example/mobile/taxi/lists";
        }
        params.put("lng", originLng);
        params.put("lat", originLat);
        params.put("page", 1);
        params.put("pagesize", 5);
        params.toString();
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String respString = new String(bytes);
                try {
                    JSONObject jo = JSON.parseObject(respString);
                    int errorCode = jo.getIntValue("code");
                    if (errorCode == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        JSONArray listObjects = data.getJSONArray("list");
                        // A missing or empty list leads to message 2 (no cars), and any rows lead
                        // to message 3. dataList is cleared in both cases, so rows from an earlier
                        // fetch never remain visible.
                        if (listObjects == null || listObjects.size() == 0) {
                            dataList.clear();
                            adapter.setNewData(dataList);
                            handler.sendEmptyMessage(2);//附近无车
                        } else {
                            dataList.clear();
                            addJsonItems(listObjects);
                            adapter.setNewData(dataList);
                            handler.sendEmptyMessage(3);//显示推荐司机
                        }
                    } else if (errorCode == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
    }

    /**
     * 设置条目点击事件
     */
    private void setItemClickListener() {
        // Only the tv_yuedan child view is handled. It reads the clicked row's "mobile" into
        // driverMobile before the permission request, so getTokenYes dials that driver.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_yuedan:
                        dialFlag = "1";
                        try {
                            JSONObject json = (JSONObject) adapter.getData().get(position);
                            driverMobile = json.getString("mobile");
                            // Request code 100, together with callback(this), routes the outcome
                            // to the @PermissionYes(100) and @PermissionNo(100) methods. The
                            // rationale dialog either resumes or cancels the pending request.
                            AndPermission.with(UserCallSpecialActivity.this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(UserCallSpecialActivity.this).rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, Rationale executor) {
                                    com.yanzhenjie.alertdialog.AlertDialog.newBuilder(UserCallSpecialActivity.this)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”畅行通“在你使用该应用时拨打电话吗？")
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
                            }).start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // After a match, going back cancels the order through the category's cancel
                // endpoint. The activity then only closes if the server answers with one of the
                // codes that call finish.
                if (Boolean.TRUE.equals(matchSuccess)) {
                    if ("cvu".equals(category)) {
                        postCancel("https://api.rides.example/mobile/info/cvu/cancel");
                    } else if ("txi".equals(category)) {
                        postCancel("https://api.rides.example/mobile/info/txi/cancel");
                    }
                } else {
                    finish();
                }

                break;
            case R.id.tv_calldriver:
                // Dials driverMobile, which was set by the last match or accept push. If no such
                // push has arrived, the value is still null.
                AndPermission.with(this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(this).rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale executor) {
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(UserCallSpecialActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("允许”畅行通“在你使用该应用时拨打电话吗？")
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
                }).start();
                break;
            // The two cancel controls share this logic with the post-match back button, and each
            // posts the category's cancel request for infoId.
            case R.id.tv_canclexinchen:
                if ("cvu".equals(category)) {
                    postCancel("https://api.rides.example/mobile/info/cvu/cancel");
                } else if ("txi".equals(category)) {
                    postCancel("https://api.rides.example/mobile/info/txi/cancel");
                }
                break;
            // Both partner buttons request a web page URL from the server and open it in
            // MyWebViewActivity.
            case R.id.btn_caocao:
                openCaocaoH5();
                break;
            case R.id.btn_shenzhou:
                openShenzhouH5();
                break;
            case R.id.tv_cancel:
                if ("cvu".equals(category)) {
                    postCancel("https://api.rides.example/mobile/info/cvu/cancel");
                } else if ("txi".equals(category)) {
                    postCancel("https://api.rides.example/mobile/info/txi/cancel");
                }
                break;

            // publishTxiOrder places a new taxi order and replaces this screen with a fresh
            // instance for that order.
            case R.id.btn_txi:
                publishTxiOrder();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById call. mapView.onCreate must receive the
        // saved state before the map is used. context must be set before initViews, because
        // initViews builds the recycler with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_callspecial);
        context = this;
        mapView = (MapView) findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        initViews();
        handlePushIntent();
        setItemClickListener();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initViews. Leaving it out would leak this receiver after
        // the activity is gone.
        super.onDestroy();
        mapView.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // The spinner opened by searchRouteResult is dismissed first, whatever the outcome.
        // aMap.clear() removes every marker and overlay, including the start and end markers from
        // addRouteMarkers, before the route is drawn. An error code other than 1000, AMap's
        // success code, shows nothing.
        dismissProgressDialog();
        aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    final DrivePath drivePath = driveRouteResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }
                    RouteOverlay drivingRouteOverlay = new RouteOverlay(this, aMap, drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(true);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    // The distance is converted from metres and the duration from seconds. For
                    // example, a 12500 m path that takes 1830 s shows "12.5km" and about 30
                    // minutes, because the division by 60 is integer division.
                    float disF = drivePath.getDistance() / 1000.0F;
                    long durM = drivePath.getDuration() / 60;
                    routeContentText.setText("里程：" + disF + "km    " + "时间：约" + durM + "分钟");
                } else if (result != null && result.getPaths() == null) {
                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                showToast2("对不起，没有搜索到相关数据！");
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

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

    /**
     * Inner class so that it can update this activity's fields and views directly. It handles the
     * same channels as handlePushIntent, but its match and accept branches do not queue message 6,
     * and it also handles a "rematch" channel.
     */
    public class CAllMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyrevik.app.CALLMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                pushChannel = intent.getStringExtra("channel");
                pushExtras = intent.getStringExtra("extras");
                category = intent.getStringExtra("cate");
                notificationId = intent.getStringExtra("notifactionId");
                if (!StringUtils.isEmpty(notificationId)) {
                    JPushInterface.clearNotificationById(UserCallSpecialActivity.this, Integer.valueOf(notificationId));
                }
                try {
                    JSONObject data = JSON.parseObject(pushExtras);
                    if (pushChannel.equals("Cvu-Push-Queue") || pushChannel.equals("Txi-Push-Queue")) {
                        // 排队推送
                        String count = data.getString("count");
                        String step = data.getString("step");
                        if ("-1".equals(step) || "3".equals(step)) {
                            if (StringUtils.isEmpty(count) || "0".equals(count)) {
                                if (rematchStep.equals("1")) {
                                    countDownRound = 4; //超时取消定时器
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        } else if (step.equals("1")) {
                            rematchStep = "2";
                        } else if (step.equals("2")) {
                            rematchStep = "3";
                        }
                        // A fresh Timer is created because the previous one was cancelled by
                        // timerTask. The wrapper task calls timerTask.run() directly, which
                        // cancels the timer stored in the field, and at that moment the field is
                        // this new Timer.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timerTask.run();
                            }
                        }, 0, 1000 * 25);
                    } else if (pushChannel.equals("Cvu-Match-Success")) {
                        // Unlike handlePushIntent, this branch updates the coordinate fields but
                        // does not post message 6, so the route already on the map stays as drawn.
                        matchSuccess = true;
                        JSONObject vehicleInfo = data.getJSONObject("vehicleinfo");
                        JSONObject information = data.getJSONObject("information");
                        String avatar = vehicleInfo.getString("avatar");
                        String nickname = vehicleInfo.getString("name");
                        driverMobile = vehicleInfo.getString("mobile");
                        String plates = vehicleInfo.getString("plates");
                        String vintage = vehicleInfo.getString("vintage");
                        infoId = information.getString("id");
                        originLng = information.getString("olng");
                        originLat = information.getString("olat");
                        destLng = information.getString("dlng");
                        destLat = information.getString("dlat");

                        txiWaitText.setVisibility(View.GONE);
                        vehicleLayout.setVisibility(View.VISIBLE);
                        cancelView.setVisibility(View.GONE);
                        cancelBar.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.VISIBLE);

                        headerImage.setImageURI(avatar);
                        nickText.setText(nickname);
                        vintageView.setText(vintage);
                        ratingBar.setRating(Float.parseFloat("3"));
                        plateView.setText("车牌号 ： " + plates);

                        waitText.setText("司机已抢单 请等待联系");


                        countDownRound = 4; //超时取消定时器
                        countDownView.setVisibility(View.INVISIBLE);
                        countDownView.endCountDown();

                    } else if (pushChannel.equals("Txi-Match-Success")) {
                        matchSuccess = true;
                        JSONObject taxi = data.getJSONObject("taxi");
                        JSONObject information = data.getJSONObject("information");

                        String avatar = taxi.getString("avatar");
                        String name = taxi.getString("name");
                        driverMobile = taxi.getString("mobile");
                        String plates = taxi.getString("plates");
                        infoId = information.getString("id");
                        originLng = information.getString("olng");
                        originLat = information.getString("olat");
                        destLng = information.getString("dlng");
                        destLat = information.getString("dlat");

                        txiWaitText.setVisibility(View.GONE);
                        vehicleLayout.setVisibility(View.VISIBLE);
                        cancelView.setVisibility(View.GONE);
                        cancelBar.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.VISIBLE);

                        headerImage.setImageURI(avatar);
                        nickText.setText(name);
                        vintageView.setVisibility(View.GONE);
                        ratingBar.setRating(Float.parseFloat(taxi.getString("score")));
                        plateView.setText("车牌号 ： " + plates);

                        waitText.setText("司机已抢单 请等待联系");


                        countDownRound = 4; //超时取消定时器
                        countDownView.endCountDown();
                        countDownView.setVisibility(View.INVISIBLE);

                    } else if (pushChannel.equals("Txi-Accept")) {
                        JSONObject taxi = data.getJSONObject("taxi");
                        JSONObject information = data.getJSONObject("information");
                        driverMobile = taxi.getString("mobile");
                        infoId = information.getString("id");
                        String memberAvatar = taxi.getString("member_avatar");
                        String name = taxi.getString("name");
                        String plates = taxi.getString("plates");
                        String score = taxi.getString("score");

                        txiWaitText.setVisibility(View.GONE);
                        vehicleLayout.setVisibility(View.VISIBLE);
                        cancelView.setVisibility(View.GONE);
                        cancelBar.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.VISIBLE);


                        vintageView.setVisibility(View.GONE);

                        headerImage.setImageURI(memberAvatar);
                        nickText.setText(name);
                        plateView.setText("车牌号：" + plates);
                        ratingBar.setRating(Float.parseFloat(score));
                        waitText.setText("司机已接单 请耐心等待");

                        countDownRound = 4; //超时取消定时器
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                    } else if (pushChannel.equals("Cvu-Accept")) {
                        JSONObject vehicleInfo = data.getJSONObject("vehicle");
                        JSONObject information = data.getJSONObject("information");

                        driverMobile = vehicleInfo.getString("mobile");
                        infoId = information.getString("id");
                        String memberAvatar = vehicleInfo.getString("member_avatar");
                        String name = vehicleInfo.getString("name");
                        String plates = vehicleInfo.getString("plates");
                        String score = vehicleInfo.getString("score");
                        String vintage = vehicleInfo.getString("vintage");

                        txiWaitText.setVisibility(View.GONE);
                        vehicleLayout.setVisibility(View.VISIBLE);
                        cancelView.setVisibility(View.GONE);
                        cancelBar.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.VISIBLE);

                        vintageView.setVisibility(View.VISIBLE);

                        headerImage.setImageURI(memberAvatar);
                        nickText.setText(name);
                        vintageView.setText(vintage);
                        plateView.setText("车牌号：" + plates);
                        ratingBar.setRating(Float.parseFloat(score));
                        waitText.setText("司机已接单 请耐心等待");

                        countDownRound = 4; //超时取消定时器
                        countDownView.stopCountDown();
                        countDownView.setVisibility(View.INVISIBLE);
                    } else if (pushChannel.equals("rematch")){
                        // type is forced to "0" before the checks, so the "1" branches never run
                        // here. The category's rematch endpoint is always posted with step "1",
                        // and the calling text is restored.
                        type = "0";
                        if ("cvu".equals(category)) {
                            txiButton.setVisibility(View.VISIBLE);
                            yirenButton.setVisibility(View.GONE);
                            if ("1".equals(type)) {
                                waitText.setText("平台正在呼叫司机");
                            } else {
                                waitText.setText("平台正在呼叫附近司机");
                                postRematchStep("https://api.rides.example/mobile/info/cvu/rematch", "1");
                            }
                            titleView.setText("呼叫快车");
                        } else if ("txi".equals(category)) {
                            txiButton.setVisibility(View.GONE);
                            yirenButton.setVisibility(View.VISIBLE);
                            titleView.setText("呼叫出租车");
                            if ("1".equals(type)) {
                                waitText.setText("平台正在呼叫司机");
                            } else {
                                waitText.setText("平台正在呼叫附近司机");
                                postRematchStep("https://api.rides.example/mobile/info/txi/rematch", "1");
                            }
                        }
                        // Resetting the counter to 0 gives the restarted countdown three fresh
                        // rounds before the nearby list is fetched again.
                        countDownRound = 0;
                        //请求数据列表
                        countDownView.startCountDown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }
    }

    /**
     * Starts an asynchronous search; the result arrives in onDriveRouteSearched. Only routeType 2
     * (driving) issues a query, and mode is passed through as the driving mode. With no start
     * point, it shows a toast and returns before the progress dialog opens.
     */
    public void searchRouteResult(int routeType, int mode) {
        if (startPoint == null) {
            showToast2("定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            showToast2("终点未设置");
        }
        showProgressDialog();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * 添加起点和终点标记
     */
    private void addRouteMarkers() {
        // Markers are placed at the positions that message 6 parsed. CoordinateUtils converts each
        // search-side LatLonPoint to the map-side LatLng.
        aMap.addMarker((new MarkerOptions()).position(
                CoordinateUtils.convertToLatLng(startPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        aMap.addMarker((new MarkerOptions()).position(
                CoordinateUtils.convertToLatLng(endPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
    }

    /**
     * aMap is fetched from mapView only once. A new RouteSearch is created on every call, always
     * with this activity as its listener.
     */
    private void initRouteSearch() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 显示进度条对话框
     */
    private void showProgressDialog() {
        // One dialog instance is reused across searches. Because it is cancelable, the user can
        // dismiss the spinner before the route result arrives.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dismissProgressDialog() {
        // The null check covers a result that arrives before any dialog was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the cached user phone and id together with both endpoints of the trip. The "data"
     * field of the reply is opened as a web page.
     */
    private void openCaocaoH5() {
        RequestParams params = new RequestParams();
        params.put("ext_user_phone", UserInfoCache.getInstance(context).getUserInfo("tel"));
        params.put("ext_user_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("olng", originLng);
        params.put("olat", originLat);
        params.put("dlng", destLng);
        params.put("dlat", destLat);
        params.toString();
        HttpHelper.get("https://api.rides.example/mobile/partner/caocao/indexh5", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast2("曹操h5页面地址获取失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String respString = new String(bytes);
                try {
                    JSONObject jo = JSON.parseObject(respString);
                    int errorCode = jo.getIntValue("code");
                    if (errorCode == 0) {
                        // "data" is used as the page URL exactly as received. A non-zero code
                        // other than 1001 leaves the screen unchanged.
                        String data1 = jo.getString("data");
                        startActivity(new Intent(context, MyWebViewActivity.class)
                                .putExtra("url", data1).putExtra("title", "曹操出行"));
                    } else if (errorCode == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the user's phone and id, a header colour parameter, and only the origin coordinates.
     */
    private void openShenzhouH5() {
        RequestParams params = new RequestParams();
        params.put("mobile", UserInfoCache.getInstance(context).getUserInfo("tel"));
        params.put("tpuid", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("headerBg", "04c138");
        params.put("lng", originLng);
        params.put("lat", originLat);
        params.toString();
        HttpHelper.get("https://api.rides.example/mobile/partner/shenzhou/indexh5", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast2("神州h5页面地址获取失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String respString = new String(bytes);
                try {
                    JSONObject jo = JSON.parseObject(respString);
                    int errorCode = jo.getIntValue("code");
                    if (errorCode == 0) {
                        String data1 = jo.getString("data");
                        startActivity(new Intent(context, MyWebViewActivity.class)
                                .putExtra("url", data1).putExtra("title", "神州出行"));
                    } else if (errorCode == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called through request code 100 when the call permission is refused. The settings dialog
     * appears only if the user has denied it permanently; otherwise nothing is shown.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            /**
             * 用系统默认样式
             */
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Called through request code 100 once the permission is granted. It dials whichever number
     * the button or list row stored in driverMobile.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
        dialPhone(driverMobile);
    }

    /**
     * 发布出租车订单
     */
    private void publishTxiOrder() {
        // The four text fields come from callDriverBean. When the screen was launched without a
        // bean, the getter calls throw, the catch block skips them, and only the coordinates,
        // departure time and contact data are sent.
        RequestParams params = new RequestParams();
        try {
            params.put("origin", callDriverBean.getOrigin());
            params.put("destination", callDriverBean.getDestination());
            params.put("oname", callDriverBean.getOname());
            params.put("dname", callDriverBean.getDname());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("olng", originLng);
        params.put("olat", originLat);
        params.put("dlng", destLng);
        params.put("dlat", destLat);
        params.put("departure", DateUtils2.getTenmlater());
        params.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
        params.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));
        params.toString();
        HttpHelper.post("https://api.rides.example/mobile/info/txi/publish", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                JSONObject jo = JSON.parseObject(new String(bytes));
                int errorCode = jo.getIntValue("code");
                if (errorCode == 0) {
                    JSONObject data = jo.getJSONObject("data");
                    String amount = data.getString("amount");
                    String name = data.getString("name");
                    String orderSn = data.getString("ordersn");
                    String cates = data.getString("cates");
                    String infoid = data.getString("infoid");
                    int charged = data.getIntValue("charged");
                    // Starts a new instance of this activity for the taxi order just published,
                    // passing the new order number, category "txi", the new infoid and the same
                    // bean. finish() then closes the current instance. No type extra is passed, so
                    // the new instance posts txi rematch step "1" at once.
                    startActivity(new Intent(context,
                            UserCallSpecialActivity.class).
                            putExtra("order",orderSn).
                            putExtra("cate","txi")
                            .putExtra("infoid",infoid)
                            .putExtra("callDriverBean",callDriverBean));
                    finish();
                } else if (errorCode == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }

            }
        });
    }
}
