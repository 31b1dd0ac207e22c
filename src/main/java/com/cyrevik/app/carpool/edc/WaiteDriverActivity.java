/*
 * Shows a passenger's waiting screen for a driver's free line. It draws the driving route on an
 * AMap map, loads the driver's profile, and publishes the passenger's own trip, then reserves the
 * driver's line against it. initViews copies the FreeLineBean from the intent into fields and then
 * posts message 6. The handler for that message builds the points, route search and markers, and
 * starts an async drive search that onDriveRouteSearched answers. Every successful HTTP response
 * copies a non-empty ACCESS-TOKEN header into AppConfig.accessToken. cancelOrder sends whichever
 * id lineId holds at that moment.
 */
package com.cyrevik.app.carpool.edc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.calendar.utils.CalendarUtils;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.domain.FreeLineBean;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.MapScroViewContainer;

import org.apache.http.Header;

/**
 * Registers as its own click listener and route-search listener; only drive searches are ever
 * started, so onDriveRouteSearched is the one callback with a body.
 */
public class WaiteDriverActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

    private MapScroViewContainer mapContainer;
    private TextView cancelButton;
    /**
     * Set to this in onCreate and used as the Context inside HTTP callbacks and the route overlay.
     */
    protected Activity activity;
    private SimpleDraweeView headerImage;
    private TextView nickText;
    private TextView vintageText;
    private TextView platesText;
    private RatingBar ratingBar;

    /**
     * Starts as the driver's line id from the intent; once publishLine succeeds it is replaced by
     * the id the server returns, and cancelOrder sends whichever value is current.
     */
    private String lineId;
    private double originLng;
    private double originLat;
    private double destLng;
    private double destLat;
    private String originName;
    private String destName;
    private String userId;
    private String departureTime;
    private ScrollView scrollView;
    private ImageView backButton;
    private AMap aMap;
    private MapView mapView;
    private RouteSearch routeSearch;
    private DriveRouteResult driveResult;
    private LatLonPoint startPoint;
    private LatLonPoint destPoint;
    private TextView routeText;
    /**
     * Matches the routeType == 2 branch in searchRouteResult; any other value would make that
     * method build no query.
     */
    private final int driveMode = 2;
    private ProgressDialog progressDialog = null;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and the map.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                // Order matters: initRouteSearch must set aMap before addMarkers uses it, and the
                // points must exist before searchRouteResult checks them.
                case 6:
                    // 地图初始化
                    startPoint= new LatLonPoint(originLat,originLng);
                    destPoint = new LatLonPoint(destLat,destLng);
                    initRouteSearch();
                    addMarkers();
                    searchRouteResult(driveMode, RouteSearch.DrivingDefault);
                    break;

                default:
                    break;
            }
        }
    };
    private FreeLineBean freeLine;

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        // 设置ScrollView嵌套显示地图时地图移动问题
        mapContainer.setScrollView(scrollView);

        routeText = (TextView)findViewById(R.id.route_content);


        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        // The intent must carry a FreeLineBean under "freeLineBean"; without it freeLine is null
        // and the next line throws, ending the screen before any request goes out.
        freeLine = (FreeLineBean) getIntent().getSerializableExtra("freeLineBean");
        lineId = freeLine.getId();
        originLng = freeLine.getOlng();
        originLat = freeLine.getOlat();
        destLng = freeLine.getDlng();
        destLat = freeLine.getDlat();
        originName = freeLine.getOname();
        destName = freeLine.getDname();
        userId = freeLine.getUser_id();

        departureTime = freeLine.getDptime();
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
        nickText = (TextView) findViewById(R.id.tv_nick);
        vintageText = (TextView) findViewById(R.id.tv_vintage);
        platesText = (TextView) findViewById(R.id.tv_plates);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);

        // Posted only after the coordinates are copied, because the handler reads originLat,
        // originLng, destLat and destLng when it runs.
        handler.sendEmptyMessage(6);
        // Both requests start at once and finish in any order; only publishLine leads on to
        // reserveDestine.
        loadDriverInfo();
        publishLine();
    }

    /**
     * Before publishLine succeeds this sends the driver's line id; afterwards it sends the
     * published trip id.
     */
    private void cancelOrder() {
        RequestParams params = new RequestParams();
        params.put("id", lineId);
        HttpHelper.post("https://carpool.example/mobile/info/edc/cancel", params, new AsyncHttpResponseHandler() {
            public void onSuccess(int code, Header[] headers, byte[] body) {
                for (Header str : headers) {
                    if (str.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(str.getValue()))
                            AppConfig.accessToken = str.getValue();
                    }
                }
                String json = new String(body);
                // Code 0 shows a toast and closes the screen; 1001 refreshes the device token;
                // 1050 closes and toasts; any other code is ignored. The body is parsed again for
                // each comparison.
                if (JSON.parseObject(json).getIntValue("code") == 0) {
                    showToast2("取消订单");
                    finish();
                } else if (JSON.parseObject(json).getIntValue("code") == 1001) {
                    DeviceTokenUtils.gettoken(activity);
                } else if (JSON.parseObject(json).getIntValue("code") == 1050) {
                    finish();
                    showToast2("行程未创建");
                }
            }

            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                // Any transport or HTTP failure shows a single fixed toast, and the screen stays
                // open.
                showToast2("取消订单失败");
            }
        });
    }

    /**
     * Called only with the id that publishLine just stored; "line_id" carries the driver's line
     * from the intent.
     */
    private void reserveDestine(String lineId) {
        RequestParams params = new RequestParams();
        params.put("id", lineId);
//        行程id：
        params.put("line_id", freeLine.getId());

        params.toString();
        HttpHelper.post("https://carpool.example/mobile/info/edc/destine", params, new AsyncHttpResponseHandler() {

            // On failure the raw response body is shown as the toast text; a null body shows
            // nothing.
            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                if (body != null) {
                    String json = new String(body);
                    showToast2(json);
                }
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                for (Header str : headers) {
                    if (str.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(str.getValue()))
                            AppConfig.accessToken = str.getValue();
                    }
                }
                String json = new String(body);
                // Code 1001 asks DeviceTokenUtils for a new token but does not retry the
                // reservation.
                if (JSON.parseObject(json).getIntValue("code") == 0) {
                    showToast2("约单成功，请耐心等待");
                } else if (JSON.parseObject(json).getIntValue("code") == 1001) {
                    DeviceTokenUtils.gettoken(activity);
                }

            }
        });
    }

    /**
     * Looks up the driver by the user id stored with the free line; a failure leaves the profile
     * views as they are.
     */
    private void loadDriverInfo() {

        RequestParams params = new RequestParams();
//        司机id
        params.put("userid", userId);
        HttpHelper.get("https://carpool.example/mobile/carpool", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                for (Header str : headers) {
                    if (str.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(str.getValue()))
                            AppConfig.accessToken = str.getValue();
                    }
                }
                String json = new String(body);
                // Everything is inside the try, so a missing field stops the fill-in at that
                // point. For example, a null "score" makes Float.parseFloat throw before the
                // plates, vintage, avatar and name are set.
                try {
                    JSONObject object = JSON.parseObject(json);
                    int result = object.getIntValue("code");
                    if (result == 0) {
                        JSONObject dataObject = object.getJSONObject("data");
                        // The score arrives as a string, so "4.5" becomes a rating of 4.5f.
                        ratingBar.setRating(Float.parseFloat(dataObject.getString("score")));
                        platesText.setText("车牌号 ： " + dataObject.getString("plates"));
                        vintageText.setText(dataObject.getString("vintage"));
                        headerImage.setImageURI(dataObject.getString("member_avatar"));
                        nickText.setText(dataObject.getString("name"));
                    } else if (result == 1004) {
                        showToast2(object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void publishLine() {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("origin", freeLine.getOrigin());
        params.put("olng", originLng);
        params.put("olat", originLat);
        params.put("destination", freeLine.getDestination());
        params.put("dlng", destLng);
        params.put("dlat", destLat);
        // A duration of "0" sends the bean's own departure through DateUtils2.getTime. Otherwise
        // the departure is built from the clock time in departureTime.
        if ("0".equals(freeLine.getDuration())) {
            params.put("departure", DateUtils2.getTime(freeLine.getDeparture()));
        } else {
            // Today's date plus departureTime is compared with now; unless compare_date2 returns
            // exactly 1, tomorrow's date is used with the same time.
            if (DateUtils2.compare_date2(CalendarUtils.date() + " " + departureTime, DateUtils2.getNowtime()) != 1) {
                params.put("departure", DateUtils2.getTomorrowDate() + " " + departureTime);
            } else {
                params.put("departure", CalendarUtils.date() + " " + departureTime);
            }
        }

        // Contact name and phone come from the cached profile of the current user, not from the
        // free line.
        params.put("contacts", UserInfoCache.getInstance(activity).getUserInfo("username"));
        params.put("telephone", UserInfoCache.getInstance(activity).getUserInfo("tel"));
        params.put("oname", originName);
        params.put("dname", destName);
        params.toString();
        HttpHelper.post("https://carpool.example/mobile/info/cfp/publish", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                showToast2("发布失败");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                for (Header str : headers) {
                    if (str.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(str.getValue()))
                            AppConfig.accessToken = str.getValue();
                    }
                }
                // Unlike loadDriverInfo, this parse is not guarded, so a body that is not JSON or
                // has no "data" throws inside the callback.
                String json = new String(body);
                JSONObject object = JSON.parseObject(json);
                int result = object.getIntValue("code");
                if (result == 0) {
                    JSONObject dataObject = object.getJSONObject("data");
                    // Storing the new id here before reserving means a later cancel targets the
                    // published trip rather than the driver's line.
                    lineId = dataObject.getString("id");
//                    行程id
                    reserveDestine(lineId);
                } else if (result == 1001) {
                    DeviceTokenUtils.gettoken(activity);
                }
            }


        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                cancelOrder();
                break;
            // Back only closes the screen; it sends no cancel request, so a published trip and
            // reservation stay on the server.
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waite_driver);
        activity = this;
        mapView = (MapView) findViewById(R.id.route_map);
        // MapView must receive onCreate before getMap is called, and that call comes from the
        // handler posted in initViews.
        mapView.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, so no dialog window outlives the
        // activity.
        hideProgress();
        mapView.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        hideProgress();
        // clear removes everything on the map, including the start and end markers from
        // addMarkers, before the route overlay is drawn.
        aMap.clear();
        // Only error code 1000 is treated as success; any other code is shown as a bare number in
        // a toast.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                // An empty path list leaves the map cleared and the route text unchanged, with no
                // toast.
                if (result.getPaths().size() > 0) {
                    driveResult = result;
                    // Only the first returned path is drawn and measured; any alternative paths
                    // are ignored.
                    final DrivePath drivePath = driveResult.getPaths()
                            .get(0);

                    if (drivePath != null) {
                        RouteOverlay drivingRouteOverlay = new RouteOverlay(
                                activity, aMap, drivePath,
                                driveResult.getStartPos(),
                                driveResult.getTargetPos(), null);
                        drivingRouteOverlay.setNodeIconVisibility(false);
                        drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay.addToMap();
                        drivingRouteOverlay.zoomToSpan();

                        // Distance is in metres, so 12345 becomes 12.345 km. Duration is in
                        // seconds and is divided as an integer, so 1530 s shows as 25 minutes,
                        // with the remainder dropped.
                        float dis = (drivePath.getDistance() / 1000);
                        long dur = drivePath.getDuration() / 60;
                        routeText.setText("里程：" + dis + "km    时间：约" + dur + "分钟");

                    }

                } else if (result != null && result.getPaths() == null) {
                    showToast2( "对不起，没有搜索到相关数据！");
                }

            } else {
                showToast2( "对不起，没有搜索到相关数据！");
            }
        } else {
            showToast2( errorCode+"");
        }

    }

    /**
     * Ride, walk and bus results never arrive here, because searchRouteResult issues only drive
     * queries.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {


    }


    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }


    /**
     * Needs aMap from initRouteSearch and both points from the handler; the points are converted
     * from LatLonPoint to the map's LatLng type before placing the start and end icons.
     */
    private void addMarkers() {
        MarkerOptions options = new MarkerOptions().position(CoordinateUtils.convertToLatLng(startPoint)).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.start));
        aMap.addMarker(options);
        MarkerOptions options1 = new MarkerOptions().position(CoordinateUtils.convertToLatLng(destPoint)).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.end));
        aMap.addMarker(options1);
    }

    /**
     * aMap is fetched only on the first call, while a new RouteSearch bound to this listener is
     * made on every call.
     */
    private void initRouteSearch() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including a dialog or the screen turning off, closes the activity. Returning
        // to it needs a fresh start with a new intent.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called from the handler with RouteSearch.DrivingDefault as the mode; the result arrives
     * later on onDriveRouteSearched, which also hides the dialog shown here.
     */
    public void searchRouteResult(int routeType, int mode) {
        // With no start point it toasts and returns before showing progress or querying.
        if (startPoint == null) {
            showToast2( "定位中，稍后再试...");
            return;
        }
        if (destPoint == null) {
            showToast2( "终点未设置");
        }
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, destPoint);
        if (routeType == 2) {// 驾车路径规划
            // mode is passed through as the driving mode, with no waypoints, avoid areas or
            // avoided road.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }


    /**
     * One dialog is created lazily and reused; because it is cancelable the user can dismiss the
     * spinner while the search continues.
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

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        // Safe to call before any search has run, since the dialog is only created by
        // showProgress.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Overridden with an empty body and no call to super; leaving the app still goes through
     * onPause, which finishes the screen.
     */
    @Override
    protected void onUserLeaveHint() {

    }
}
