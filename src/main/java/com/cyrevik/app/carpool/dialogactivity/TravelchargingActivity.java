/*
 * Fare-entry dialog that also shows the order's passenger, route and a 90-second countdown.
 * onCreate sizes the window, then initViews reads the order, category, type, coordinates and
 * passenger extras, fills the views, queues message 1 and starts the timer. The handler turns the
 * coordinates into points and starts an asynchronous driving search, and onDriveRouteSearched
 * draws the first path and prints its distance and duration. submitPrice posts the fare. On code
 * 0, type "1" hands control to DriverActiivity, either by broadcast if it is already on top or by
 * starting it; any other type returns result code 100. When the timer ends, the screen closes.
 */
package com.cyrevik.app.carpool.dialogactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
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
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;

import org.apache.http.Header;

import java.util.List;

public class TravelchargingActivity extends Activity implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener {
    private TextView tvTips;

    private EditText moneyEdit;

    private Button confirmButton;

    private String orderId;

    private String category;

    private Context context;

    private AMap aMap;

    private RouteSearch routeSearch;

    private DriveRouteResult driveRouteResult;

    private RouteOverlay routeOverlay;

    private LatLonPoint startPoint;

    private LatLonPoint endPoint;

    private TextView routeContent;

    /**
     * Raw coordinate strings from the "LatA", "LngA", "LatB" and "LngB" extras, parsed only when
     * the handler gets message 1.
     */
    private String startLat, startLng, endLat, endLng;

    /**
     * "1" sends the driver on to DriverActiivity after a successful submit; any other value,
     * including null, returns a result to the caller instead.
     */
    private String type;

    private SimpleDraweeView avatarView;

    private TextView usernameView,  startView, endView,
            startTimeView;
    private TextView timeView;

    private String avatarUrl, contacts, origin, destination, departureTime;

    private final int driveMode = 2;

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Comparing from the literal side lets a null category fall through to no request.
                if ("edc".equals(category)) {
                    submitPrice("https://cabs.app.example/mobile/carpool/setprice", orderId);
                } else if ("cvu".equals(category)) {
                    submitPrice("https://cabs.app.example/mobile/vehicle/setprice", orderId);
                }
                break;
            default:
                break;
        }

    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_travelcharging);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 90% of both display dimensions, for example 1728 by 972 on a 1920 by 1080 display.
        lp.height = (int) (display.getHeight() * 0.9);
        lp.width = (int) (display.getWidth() * 0.9);
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

    private void submitPrice(String url, String orderId) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        String str = moneyEdit.getText().toString();
        if (StringUtils.isEmpty(str)) {
            DialogUtils.showErrorDialog(TravelchargingActivity.this,
                    "请输入行程费用");
        } else {
            // Only the whole part is compared, so "4.5" is rejected while "5.5" passes and is sent
            // as typed.
            if (str.contains(".")) {
                if (Integer.valueOf(str.substring(0, str.indexOf("."))) < 5) {
                    DialogUtils
                            .showErrorDialog(TravelchargingActivity.this, "起步价5元");
                    return;
                }
            } else {
                if (Integer.valueOf(str) < 5) {
                    DialogUtils
                            .showErrorDialog(TravelchargingActivity.this, "起步价5元");
                    return;
                }
            }
            params.put("price", moneyEdit.getText().toString());
            params.toString();
            HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Any non-empty ACCESS-TOKEN header replaces the shared token used by later
                    // requests.
                    for (Header h : headers) {
                        if (h.getName().equals("ACCESS-TOKEN")) {
                            if (!StringUtils.isEmpty(h.getValue())) {
                                AppConfig.accessToken = h.getValue();
                            }
                        }
                    }
                    try {
                        String str = new String(responseBody);
                        JSONObject jsonObject = JSON.parseObject(str);
                        int i = jsonObject.getIntValue("code");
                        if (i == 0) {
                            Toast.makeText(context, "接到乘客开始行程",
                                    Toast.LENGTH_LONG).show();
                            // Type "1" hands off to the driver screen; the other branch reports
                            // back with setResult.
                            if ("1".equals(type)) {
                                // finish only schedules closing, so the lines below still run with
                                // this activity as context.
                                TravelchargingActivity.this.finish();
                                ActivityManager am = (ActivityManager) context
                                        .getSystemService(context.ACTIVITY_SERVICE);
                                // The top activity of the most recent task decides whether the
                                // driver screen is already in front.
                                List<RunningTaskInfo> runningTasks = am
                                        .getRunningTasks(1);
                                RunningTaskInfo cinfo = runningTasks.get(0);
                                ComponentName component = cinfo.topActivity;
                                // The class is matched by its full name as a string, so renaming
                                // or moving DriverActiivity means changing this literal too.
                                if ("com.cyrevik.app.carpool.DriverActiivity"
                                        .equals(component.getClassName())) {
                                    // The running driver screen is told through a broadcast with
                                    // cate "edc" rather than a second copy being started.
                                    Intent intent = new Intent(
                                            "com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
                                    intent.putExtra("cate", "edc");
                                    context.sendBroadcast(intent);
                                } else {
                                    Intent intent = new Intent(context,
                                            DriverActiivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("cate", "edc");
                                    context.startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent();
                                TravelchargingActivity.this.setResult(100, intent);
                                TravelchargingActivity.this.finish();
                                // Stops the countdown at once so it can neither tick nor call
                                // finish again; onDestroy also cancels it.
                                countDownTimer.cancel();
                            }
                        } else if (i == 1001) {
                            DeviceTokenUtils.gettoken(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // With no body, the Throwable's text is shown instead.
                    String str = responseBody != null ? new String(responseBody) : String.valueOf(error);
                    Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    private void initViews() {
        orderId = getIntent().getStringExtra("id");
        category = getIntent().getStringExtra("cate");
        type = getIntent().getStringExtra("type");
        // LngA and LatA give the start point, and LatB and LngB the end point used for the route
        // search.
        startLng = getIntent().getStringExtra("LngA"); // 起点
        startLat = getIntent().getStringExtra("LatA"); // 起点
        endLat = getIntent().getStringExtra("LatB");
        endLng = getIntent().getStringExtra("LngB");
        avatarUrl = getIntent().getStringExtra("avatar");
        origin = getIntent().getStringExtra("origin");
        destination = getIntent().getStringExtra("destination");
        departureTime = getIntent().getStringExtra("departure");
        contacts = getIntent().getStringExtra("contacts");
        timeView = (TextView) findViewById(R.id.tv_time);
        routeContent = (TextView) findViewById(R.id.route_content);
        tvTips = (TextView) findViewById(R.id.tv_ts);
        confirmButton = (Button) findViewById(R.id.btn_sure);
        moneyEdit = (EditText) findViewById(R.id.etMoney);
        confirmButton.setOnClickListener(this);
        // Queued rather than run inline, so the route search starts after onCreate returns; the
        // coordinate fields it reads are already set above.
        handler.sendEmptyMessage(1);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        usernameView = (TextView) findViewById(R.id.tv_username);
        startView = (TextView) findViewById(R.id.tv_start);
        endView = (TextView) findViewById(R.id.tv_end);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        avatarView.setImageURI(avatarUrl);
        startView.setText(origin);
        endView.setText(destination);
        startTimeView.setText(DateUtils2.getTime(departureTime));
        usernameView.setText(contacts);
        // Runs for 90 seconds from creation whether or not a fare is entered.
        countDownTimer.start();

        moneyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A lone "." becomes "0."; the setText call re-enters with "0.", which no longer
                // matches, so it stops after one pass.
                String str = s.toString();
                if (str.equals(".")) {
                    str = "0.";
                    moneyEdit.setText("0.");
                    moneyEdit.setSelection("0.".length());
                }
                int pos = str.indexOf(".");
                if (pos > 0) {
                    // Two or more decimals only show a toast; the text itself is kept.
                    if ((str.length() - pos - 1) > 1) {
                        Toast.makeText(context, "只能输入一位小数",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread; message 1 is the only case that does anything.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // LatLonPoint takes latitude then longitude; parseDouble throws on a null or
                    // non-numeric extra.
                    startPoint = new LatLonPoint(Double.parseDouble(startLat),
                            Double.parseDouble(startLng));
                    endPoint = new LatLonPoint(Double.parseDouble(endLat),
                            Double.parseDouble(endLng));
                    initRouteSearch();
                    // Route type 2 is the only one searchRouteResult handles, and 0 is passed as
                    // the driving mode.
                    searchRouteResult(2, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers this activity so results come back through onDriveRouteSearched.
     */
    private void initRouteSearch() {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setupWindow();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the super call so that no tick or finish reaches the views after
        // destruction.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Only error code 1000 with at least one path is drawn; any other outcome leaves the route
     * text unchanged.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    // Only the first path is drawn and measured; others are ignored.
                    final DrivePath drivePath = driveRouteResult.getPaths().get(
                            0);
                    if (drivePath == null) {
                        return;
                    }
                    routeOverlay = new RouteOverlay(context, aMap, drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);
                    routeOverlay.setNodeIconVisibility(false);// 是否显示路线上的节点图标
                    routeOverlay.setIsColorfulline(true); // 显示交通拥堵情况
                    routeOverlay.removeFromMap();
                    routeOverlay.addToMap();
                    routeOverlay.zoomToSpan();
                    // Metres divided by 1000 give kilometres, and seconds divided by 60 give whole
                    // minutes; 12000 m and 754 s show "12.0km" and "约12分钟".
                    float juli = drivePath.getDistance() / 1000;
                    long xsPrice = drivePath.getDuration() / 60;
                    routeContent.setText("里程：" + juli + "km    时间：约" + xsPrice
                            + "分钟");

                } else if (result != null && result.getPaths() == null) {
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    /**
     * Does nothing without a start point or for any routeType other than 2; results arrive later
     * through the listener.
     */
    public void searchRouteResult(int routeType, int mode) {
        if (startPoint == null) {
            return;
        }

        if (endPoint == null) {
        }

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,
                endPoint);
        if (routeType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // Asynchronous, so the method returns before any route is known.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * 90000 ms in 1000 ms ticks; the label shows whole seconds left, so 89500 ms shows "89s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            timeView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // No result is set here, so a caller waiting for one gets RESULT_CANCELED.
            finish();
        }
    };
}
