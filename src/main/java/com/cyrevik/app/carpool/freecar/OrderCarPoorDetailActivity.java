/*
 * Shows one carpool record in detail. initViews fills the rating section from the list item JSON
 * passed under "stritem", and loadOrderDetail fetches the record by the "id" extra to fill the
 * addresses, departure time and price. A successful fetch stores four coordinate strings and posts
 * message 2. The handler for that message turns the strings into LatLonPoints, sets up the map and
 * route search, adds start and end markers and starts an asynchronous driving search, and
 * onDriveRouteSearched then draws the first returned path. The coordinate fields must be filled
 * before message 2 is handled, and the MapView is given the Activity lifecycle callbacks it needs.
 */
package com.cyrevik.app.carpool.freecar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.map.DrivingRouteOverlay;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

public class OrderCarPoorDetailActivity extends BaseActivity implements
        RouteSearch.OnRouteSearchListener {

    //车找人详情
    protected Activity activity;
    /**
     * Parsed from the "stritem" extra in initViews; only its score, avatar, nickname and
     * it_content fields are read.
     */
    private JSONObject orderInfo;
    private String itemJson;
    /**
     * Read from the "id" extra in onCreate and sent as the id parameter of the detail request.
     */
    private String orderId; //拼车id

    /**
     * Obtained from mapView only in initRouteSearch, so it stays null until the first detail
     * response has been handled; addMarkers and onDriveRouteSearched depend on that having
     * happened.
     */
    private AMap aMap;
    private MapView mapView;
    private RouteSearch routeSearch;
    /**
     * Set only in onDriveRouteSearched, and only when the search succeeded with at least one path.
     */
    private DriveRouteResult driveRouteResult;

    /**
     * Built from the coordinate strings in the handler; searchRouteResult builds no query while
     * startPoint is null.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;

    //起点和终点经纬度
    private String startLng;
    /**
     * Filled as text from the olng/olat/dlng/dlat fields of the detail response, and parsed with
     * Double.parseDouble only when message 2 is handled.
     */
    private String startLat;
    private String endLng;
    private String endLat;

    private TextView startView;
    private TextView endView;
    private TextView startTimeView;
    private TextView moneyView;
    private SimpleDraweeView avatarView;
    private TextView nickView;
    private TextView contentView;
    private RatingBar ratingBar;
    private RelativeLayout scoreLayout; //有评论的布局

    /**
     * Passed as routeType to searchRouteResult, where 2 is the only value that builds a (driving)
     * query.
     */
    private final int routeSearchType = 2;
    /**
     * Created on first use by showProgressDialog and reused after that; dismissed when the driving
     * result arrives.
     */
    private ProgressDialog progDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordercarpoordetail);
        activity = this;
        mapView = (MapView) findViewById(R.id.route_map);
        // The MapView must receive onCreate with the saved state before it is used; the lifecycle
        // overrides below forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        // Must be read before loadOrderDetail runs, because that method sends it as the request
        // id.
        orderId = getIntent().getStringExtra("id");
        initViews();
        // Starts the network request; the map is only touched once its response arrives.
        loadOrderDetail();
    }

    private void initViews() {
        itemJson = getIntent().getStringExtra("stritem");
        // Parses the JSON text the history list put under "stritem"; it supplies the rating
        // section, while the address, time and price fields come from the detail request.
        orderInfo = JSON.parseObject(itemJson);
        moneyView = (TextView) findViewById(R.id.tv_money);
        contentView = (TextView) findViewById(R.id.tv_content);
        //地址和起始时间
        startView = (TextView) findViewById(R.id.tv_start);
        endView = (TextView) findViewById(R.id.tv_end);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);

        //评论对象信息
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_header);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
        nickView = (TextView) findViewById(R.id.tv_nick);

        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
        scoreLayout = (RelativeLayout) findViewById(R.id.rl_score);


        // A score string of exactly "0" hides both the rating row and the content text; any other
        // value is parsed as a float for the RatingBar, so "4.5" sets a rating of 4.5.
        if (orderInfo.getString("score").equals("0")) {
            scoreLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else {
            //设置评论的值
            ratingBar.setRating(Float.parseFloat(orderInfo.getString("score")));
            avatarView.setImageURI(orderInfo.getString("avatar"));
            nickView.setText(orderInfo.getString("nickname"));
            // Content is set only when non-empty; otherwise contentView keeps whatever text it
            // already had.
            if (!StringUtils.isEmpty(orderInfo.getString("it_content"))) {
                contentView.setText(orderInfo.getString("it_content"));
            }
        }
    }

    /**
     * Built as a field while the Activity is constructed on the main thread, so its messages are
     * handled on the main looper, where map drawing and route searching take place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message 2 is handled, and it is posted by the detail response after the
                // coordinate strings are stored. The LatLonPoint constructor takes latitude first,
                // so olat pairs with olng.
                case 2:
                    startPoint = new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng));
                    endPoint = new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng));
                    //这里绘制路线，获取起终点的经纬度，
                    initRouteSearch();
                    addMarkers();
                    // Mode 0 becomes the driving mode of the query.
                    searchRouteResult(routeSearchType, 0);
                    break;
            }
        }
    };

    private void loadOrderDetail() {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        HttpHelper.get("https://cabs.carpool.example/mobile/info/cfp/index", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showToast2("获取车找人信息失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Any non-empty ACCESS-TOKEN response header replaces the shared
                // AppConfig.accessToken, which later requests use.
                for (Header h : headers) { // 根据请求token改变状态
                    if (h.getName().equals("ACCESS-TOKEN")
                            && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();

                    }
                }

                // Decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("code");
                    // Code 0 fills the screen and 1001 calls DeviceTokenUtils.gettoken; any other
                    // code leaves the screen unchanged without a message.
                    if (code == 0) {
                        JSONObject datas = jsonObject.getJSONObject("data");
                        //设置起始地址和终点地址的经纬度
                        startLng = datas.getString("olng");
                        startLat = datas.getString("olat");
                        endLat = datas.getString("dlat");
                        endLng = datas.getString("dlng");
                        startView.setText(datas.getString("origin"));
                        endView.setText(datas.getString("destination"));
                        startTimeView.setText(datas.getString("dptime"));
                        // The price string, "100" and 2 are passed to BigDecimalUtils.div, and the
                        // result is shown with the 元 suffix.
                        moneyView.setText(BigDecimalUtils.div(datas.getString("orderprice"), "100", 2) + "元");
                        // Route setup is left to the handler so that it runs only after all the
                        // fields above have been set.
                        handler.sendEmptyMessage(2);
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast2("获取车找人信息失败");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback is forwarded so the MapView follows the Activity's state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state in the same bundle that a later onCreate passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 销毁地图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 添加地图标记
     */
    private void addMarkers() {
        // Both markers are placed by converting the LatLonPoints with CoordinateUtils;
        // aMap.clear() removes them again when the route result arrives.
        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(startPoint))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.start)));
        aMap.addMarker(new MarkerOptions()
                .position(
                        CoordinateUtils.convertToLatLng(endPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
    }

    /**
     * 初始化RouteSearch ，并注册路线搜索监听
     */
    private void initRouteSearch() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Each call makes a new RouteSearch with this Activity as its listener, and results come
        // back through the On*RouteSearched methods.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 搜索路径的结果回调
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }


    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // The dialog opened in searchRouteResult is dismissed first, whatever the outcome.
        dissmissProgressDialog();
        // Clears everything on the map, including the markers from addMarkers, before the route
        // overlay draws.
        aMap.clear();
        // Only 1000 counts as success; any other code is shown in a toast as the bare number.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    // Only the first path is drawn; any other paths are ignored.
                    final DrivePath drivePath = driveRouteResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }


                    // The overlay is built from that path together with the result's own start and
                    // target positions.
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            activity, aMap, drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();


                    // AMap reports distance in metres and duration in seconds, so 12500 m gives
                    // 12.5 km and 125 s gives 2 minutes by integer division.
                    float dis = drivePath.getDistance() / 1000.0F;
                    long dur = drivePath.getDuration() / 60L;

                } else {
                    showToast2("对不起，没有搜索到相关数据！");
                }
            } else {
                showToast2("对不起，没有搜索到相关数据！");
            }
        } else {
            showToast2(errorCode + "");
        }
    }

    /**
     * A single dialog is reused. It is cancelable, so the user can close it before the result
     * arrives, and onDriveRouteSearched dismisses it either way.
     */
    private void showProgressDialog() {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }

    /**
     * 步行路径规划搜索回调
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(int routeType, int mode) {
        // Without a start point no query is built, and the toast asks the user to try again later.
        if (startPoint == null) {
            showToast2("定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            showToast2("终点未设置");
        }
        showProgressDialog();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // Only routeType 2 builds and sends a query.
        if (routeType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // The result is delivered to onDriveRouteSearched through the listener registered in
            // initRouteSearch.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

        }
    }
}
