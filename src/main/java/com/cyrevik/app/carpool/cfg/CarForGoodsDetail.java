/*
 * Shows one car-seeks-goods listing whose id comes from the launching intent. onCreate binds the
 * views, then loadDetail fetches the listing, fills the text views, and compares the publisher id
 * with the signed-in account to pick the owner or non-owner layout and set type. Only after that
 * response does it post routeMessage to the handler, which plans a driving route on the map, and
 * call loadRecommend, which pages same-route listings into the list as the scroll view reaches its
 * bottom. Calls go through a CALL_PHONE request with code 100; callType, recordId and type then
 * decide which telephone endpoint getTokenYes asks for a number to dial.
 */
package com.cyrevik.app.carpool.cfg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.RecommendAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.ClassifyItem;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.map.MyListView;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.MapNavigator;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.MapScroViewContainer;
import com.cyrevik.app.widget.SpreadShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the AMap route listener so search results arrive in the on...RouteSearched callbacks
 * (only the driving one does anything), and the scroll-to-bottom listener that drives
 * recommendation paging.
 */
public class CarForGoodsDetail extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener, PageListScrollView.OnScrollToBottomListener {

    /**
     * Address strings from the detail response; besides being shown, they are the labels passed to
     * startNaviGao by the two navigation buttons.
     */
    private String originAddress;
    private String destinationAddress;
    private String shareUrl;
    private String destName, originName;
    private CircleImageView avatarView;
    private ImageView backButton;
    private AMap aMap;
    private MapView mapView;
    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private TextView routeContentView;
    /**
     * Built in loadDetail from infoId and the account's fxid.
     */
    private String miniProgramPath;
    /**
     * Built in loadDetail and read by share(), so it is null if the share button is used before
     * the detail response arrives.
     */
    private String shareTitle;

    /**
     * Starts as the intent's type extra, then loadDetail overwrites it with "1" when the signed-in
     * account published the listing and "0" otherwise. It selects the recommendation URL, the
     * empty-list title and the telephone endpoint for recommended items.
     */
    private String type;
    private MyListView listView;
    private PageListScrollView scrollView;
    private MapScroViewContainer mapContainer;
    private RecommendAdapter adapter;

    /**
     * Hidden for the publisher and shown to everyone else by loadDetail.
     */
    private ImageView callView;
    private String currentUserId;
    private LinearLayout contactLayout;  // 非发布者可见的布局
    private LinearLayout ownerLayout;// 发布者可见的布局
    /**
     * Departure time already formatted by DateUtils2.getTime; sent as the departure parameter of
     * every recommendation request, so it is null until loadDetail succeeds.
     */
    private String departureTime;
    private Context context;
    private String infoId;
    /**
     * Id of the last recommendation tapped; getTokenYes sends it instead of infoId whenever
     * callType is not "0".
     */
    private String recordId;
    /**
     * "0" targets this listing's publisher, "1" a recommended item. Each click path sets it before
     * starting the permission request, because getTokenYes reads it only after permission is
     * granted.
     */
    private String callType = "0";

    /**
     * Set by the report dialog's item click and read right after by reportInfo.
     */
    private ClassifyItem selectedType;
    /**
     * Kept in the same order as the names shown in the report dialog.
     */
    private List<ClassifyItem> classifyItems = new ArrayList<ClassifyItem>();
    private TextView contactNameView;
    private TextView tipsView;
    private TextView startView;
    private TextView endView;
    private TextView startTimeView;
    private TextView endNavView;
    private TextView startNavView;
    private TextView topView;
    private TextView descriptionView;
    private TextView recommendTitleView;
    /**
     * Whole data object of the last successful detail response.
     */
    private JSONObject detailJson;
    /**
     * Coordinates are kept as strings straight from the response; handleMessage and loadRecommend
     * check them for emptiness before use.
     */
    private String startLng;
    private String startLat;
    private String endLng;
    private String endLat;
    /**
     * Message what value posted by loadDetail and matched in handleMessage to start route
     * planning.
     */
    private final int routeMessage=2;
    /**
     * Created lazily by showProgress and reused for every later search.
     */
    private ProgressDialog progressDialog = null;




    /**
     * Only delegates to ContactLayoutInit.
     */
    private void initViews() {
        ContactLayoutInit();
    }

    /**
     * Binds views and listeners. It must run after context is assigned in onCreate, because the
     * adapter is built with it. recommendItems is a field initialised at construction, so the
     * adapter gets a non-null list, the same instance that loadRecommend and addItems later fill.
     */
    private void ContactLayoutInit() {
        contactLayout = (LinearLayout) findViewById(R.id.ll_1);
        ownerLayout = (LinearLayout) findViewById(R.id.ll_2);
        routeContentView = (TextView)findViewById( R.id.route_content);
        backButton = (ImageView) findViewById(R.id.iv_cell);
        callView = (ImageView)findViewById( R.id.tv_call);
        callView.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        startNavView = (TextView)findViewById( R.id.tv_startNav);
        endNavView = (TextView)findViewById( R.id.tv_endNav);
        contactNameView = (TextView) findViewById(R.id.tv_username);
        tipsView = (TextView)findViewById( R.id.tv_type);
        startView = (TextView)findViewById( R.id.tv_start);
        endView = (TextView)findViewById( R.id.tv_end);
        topView = (TextView)findViewById( R.id.tv_top);
        descriptionView = (TextView)findViewById( R.id.tv_content);
        recommendTitleView = (TextView)findViewById( R.id.tv_tuijian);
        startTimeView = (TextView)findViewById( R.id.tv_start_time);
        startNavView.setOnClickListener(this);
        endNavView.setOnClickListener(this);
        backButton.setOnClickListener(this);


        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        // Scroll-to-bottom events go to onScrollBottomListener, which loads the next
        // recommendation page.
        scrollView.setOnScrollToBottomListener(this);

        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(scrollView);
        listView = (MyListView) findViewById(R.id.listview);
        listView.setFocusable(false);
        adapter = new RecommendAdapter(context, recommendItems,itemClickListener,delClickListener);
        listView.setAdapter(adapter);

        this.findViewById(R.id.btn_quxiao).setOnClickListener(this);   // 取消行程按钮
        this.findViewById(R.id.re_jubao).setOnClickListener(this);   // 举报按钮
        this.findViewById(R.id.btn_share).setOnClickListener(this);   // 分享按钮
        this.findViewById(R.id.btn_share2).setOnClickListener(this);  // 分享按钮
        // Same call flow as the tv_call case in onClick but without the login check; callType "0"
        // targets this listing's publisher.
        this.findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener(){
            @Override
            public void onMultiClick(View v) {
                    callType = "0";
                    // Request code 100 ties the outcome to the @PermissionYes(100) and
                    // @PermissionNo(100) methods on the callback object passed below.
                    AndPermission.with(CarForGoodsDetail.this)
                        .requestCode(100)
                        .permission("android.permission.CALL_PHONE")
                        .callback(CarForGoodsDetail.this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode,
                                                                       final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CarForGoodsDetail.this).setTitle("友好提醒").setMessage("允许”快运通“在你使用该应用时拨打电话吗？")
                                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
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
                        })
                        .start();
            }
        });
        if ("0".equals(type))
            recommendTitleView.setText("同线路推荐");
        else
            recommendTitleView.setText("同线路推荐");
    }




    /**
     * Fetches the listing by infoId. Its success path is the only place that sets the coordinates,
     * departureTime, type, shareTitle and the owner or non-owner layout, and it then starts both
     * route planning and the first recommendation page. A failed request only shows a toast.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.put("id",infoId);
        HttpHelper.get("https://api.service.example/mobile/info/cfg/index",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast2("获取车找货详情访问失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Every response handler in this class copies a non-empty ACCESS-TOKEN header into
                // AppConfig.accessToken, so the newest token the server sends is kept there.
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN")){
                        if (!StringUtils.isEmpty(header.getValue())){
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                // new String(bytes) decodes with the platform default charset.
                String s = new String(bytes);
                // Any exception from parsing or filling views is only printed; the steps after the
                // failing one do not run, so the route and recommendations would not load.
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    int code = jsonObject.getIntValue("code");
                    // Code 0 is the only success path; code 1001 calls DeviceTokenUtils.gettoken,
                    // and any other code is ignored.
                    if (code == 0) {
                        detailJson = jsonObject.getJSONObject("data");
                        shareUrl = detailJson.getString("share_url");
                        String avatar = detailJson.getString("avatar");
                        originAddress = detailJson.getString("origin");
                        originName = detailJson.getString("oname");
                        destName = detailJson.getString("dname");
                        destinationAddress = detailJson.getString("destination");
                        startLng = detailJson.getString("olng");
                        startLat = detailJson.getString("olat");
                        endLng = detailJson.getString("dlng");
                        endLat = detailJson.getString("dlat");
                        contactNameView.setText(detailJson.getString("contacts"));
                        tipsView.setText(detailJson.getString("tips"));
                        startView.setText(detailJson.getString("origin"));
                        endView.setText(detailJson.getString("destination"));
                        // Stored so loadRecommend can send the same formatted departure time.
                        departureTime = DateUtils2.getTime(detailJson.getString("departure"));
                        startTimeView.setText(DateUtils2.getTime(detailJson.getString("departure")));
                        AppConfig.imageLoader.displayImage(avatar,avatarView);
                        String description = detailJson.getString("description");
                        // An empty description hides its view instead of showing a blank block.
                        if (StringUtils.isEmpty(description)){
                            descriptionView.setVisibility(View.GONE);
                        }else {
                            descriptionView.setVisibility(View.VISIBLE);
                            descriptionView.setText(description);
                        }
                        String top = detailJson.getString("top");  // 是否置顶，0 为不置顶
                        // Any value other than "0", including a missing one, shows the top marker.
                        if ("0".equals(top)){
                            topView.setVisibility(View.GONE);
                        }else {
                            topView.setVisibility(View.VISIBLE);
                        }

                        String member_id = detailJson.getString("member_id");
                        // The publisher sees the owner layout and no call icon and gets type "1";
                        // any other account gets the contact layout and type "0".
                        if (member_id.equals(currentUserId)) {
                            type = "1";
                            contactLayout.setVisibility(View.GONE);
                            ownerLayout.setVisibility(View.VISIBLE);
                            callView.setVisibility(View.GONE);
                        } else {
                            callView.setVisibility(View.VISIBLE);
                            contactLayout.setVisibility(View.VISIBLE);
                            ownerLayout.setVisibility(View.GONE);
                            type = "0";
                        }



                        // The date part uses DateUtils2.getTime22, unlike the getTime format used
                        // on screen.
                        shareTitle = "[车找货]"+ DateUtils2.getTime22(detailJson.getString("departure"))+" 从 "+detailJson.getString("origin")+" 到 "+detailJson.getString("destination");
                        miniProgramPath = "pages/publish/info_detial?typestr=people&id="+infoId+"&smid="+ UserInfoCache.getInstance(context).getUserInfo("fxid");
                        // Route planning starts only here because handleMessage needs the four
                        // coordinate strings assigned above.
                        handler.sendEmptyMessage(routeMessage);  // 请求地图规划的路线
                        // Non-owners get cfg recommendations and owners get gfc ones;
                        // onScrollBottomListener uses the same mapping for later pages. This first
                        // call uses whatever page holds, 1 on a fresh screen.
                        if ("0".equals(type)){
                            loadRecommend("https://api.service.example/mobile/info/cfg/recommend");
                        }else{
                            loadRecommend("https://api.service.example/mobile/info/gfc/recommend");
                        }
                    } else if (code == 1001){
                        DeviceTokenUtils.gettoken(context);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    // 拨打电话
    private void dial(String number){
        // ACTION_DIAL opens the dialer with the number filled in; the user still presses call.
        // FLAG_ACTIVITY_NEW_TASK starts it as a new task.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }




    /**
     * Fetches report categories with fixed classify and cates values and shows them as a pick
     * list; picking one sets selectedType and immediately posts the report. Request failures are
     * ignored.
     */
    private void loadReportTypes(){
        RequestParams params = new RequestParams();
        params.put("classify","1");
        params.put("cates","6");
        HttpHelper.get("https://api.service.example/mobile/info/rptypes",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN")){
                        if (!StringUtils.isEmpty(header.getValue())){
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }

                String s = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(s);
                int code = jsonObject.getIntValue("code");

                if (code == 0) {
                    JSONArray rows = jsonObject.getJSONArray("data");
                    // items holds the names in the same order as classifyItems, so the dialog's
                    // which index selects the matching ClassifyItem.
                    String[] items = new String[rows.size()];
                    // Cleared first so opening the report dialog again does not append a second
                    // copy of the categories.
                    classifyItems.clear();
                    for (int k = 0; k < rows.size(); k++) {
                        JSONObject jn = rows.getJSONObject(k);
                        ClassifyItem ci = new ClassifyItem();
                        ci.setId(jn.getString("id"));
                        ci.setName(jn.getString("name"));
                        ci.setClassify(jn.getString("classify"));
                        ci.setCreate_time(jn.getString("create_time"));
                        items[k] = ci.getName();
                        classifyItems.add(ci);
                    }
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                            .setTitle("举报信息类型")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedType = classifyItems.get(which);
                                    reportInfo();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }  else if (code == 1001){
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onClick(View v) {
        // Every click here, including the back button, needs CommonUtils.checkLogin to pass;
        // otherwise LoginActivity opens and the click is dropped.
        if (CommonUtils.checkLogin(context)) {
            switch (v.getId()) {
                case R.id.tv_call:   // 联系按钮
                    callType = "0";
                    AndPermission.with(this)
                        .requestCode(100)
                        .permission("android.permission.CALL_PHONE")
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode,
                                                                       final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CarForGoodsDetail.this).setTitle("友好提醒").setMessage("允许”快运通“在你使用该应用时拨打电话吗？")
                                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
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
                        })
                        .start();
                    break;
                case R.id.iv_cell:   // 返回按钮
                    finish();
                    break;
                case R.id.re_jubao:
                    loadReportTypes();   // 加载举报信息类型
                    break;
                case R.id.btn_quxiao:
                    delete();    // 删除行程
                    break;
                case R.id.btn_share:
                        share();
                    break;
                case R.id.btn_share2:
                    share();
                    break;
                // Both buttons pass a single point as the navigation target: the origin
                // coordinates for tv_startNav and the destination ones for tv_endNav.
                case R.id.tv_startNav:
                    startNaviGao(startLat,startLng,originAddress);
                    break;
                case R.id.tv_endNav:
                    startNaviGao(endLat,endLng,destinationAddress);
                    break;
            }
        }else{
            startActivity(new Intent(context, LoginActivity.class));
        }

    }

    /**
     * Order matters: context must be set before initViews builds the adapter, MapView.onCreate
     * gets the saved state before the map is used, and loadDetail runs last once every view it
     * fills is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_detail);
        context = this;
        mapView = (MapView)findViewById( R.id.route_map);
        mapView.onCreate(savedInstanceState);

        // The intent's type is only a starting value; loadDetail replaces it once it knows who
        // published the listing.
        infoId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        currentUserId = UserInfoCache.getInstance(context).getUserInfo("fxid");// 当前账号id
        initViews();
        loadDetail();
    }

    /**
     * The MapView is forwarded the activity's onCreate, onResume, onPause, onSaveInstanceState and
     * onDestroy calls, as the AMap MapView requires.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Called by RouteSearch after calculateDriveRouteAsyn. It first dismisses the progress shown
     * by searchRouteResult and clears every overlay, then draws the first path only when errorCode
     * is 1000 and at least one path exists; any other code is shown raw as a toast.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        hideProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    if(drivePath == null) {
                        return;
                    }
                    RouteOverlay drivingRouteOverlay = new RouteOverlay(
                            context, aMap, drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();

                    // getDistance is in metres and getDuration in seconds. For example, 12345 m
                    // and 1830 s show 12.345km and about 30 minutes, since the integer division
                    // drops the remaining 30 seconds.
                    float distance = drivePath.getDistance() / 1000f;
                    long duration = drivePath.getDuration() / 60;//dur单位为s
                    routeContentView.setText("里程："+distance + "km" +"    时间：" + "约" +duration + "分钟");
                } else if (result != null && result.getPaths() == null) {
                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                showToast2("对不起，没有搜索到相关数据！");
            }
        } else {
            showToast2(errorCode+"");
        }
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
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Loads the next page only while hasMore is true, the view is at the bottom and the list
     * reports it is not loading; startLoading is called before the delayed task, and page is
     * incremented inside that task, right before the request.
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {
        if (hasMore && isBottom && (!listView.isLoading())) {
            listView.startLoading();
            // The request starts 1500 ms after the bottom is reached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    if ("1".equals(type)) {
                        loadRecommend("https://api.service.example/mobile/info/gfc/recommend");
                    } else {
                        loadRecommend("https://api.service.example/mobile/info/cfg/recommend");
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }


    /**
     * Backing list shared with RecommendAdapter: cleared on page 1 and appended to on later pages.
     * Positions passed to the adapter's listeners index into it.
     */
    protected List<JSONObject> recommendItems = new ArrayList<JSONObject>();
    /**
     * Requests one page of listings on this route using the current page. A coordinate pair is
     * sent only when its longitude is non-empty, so a listing without a destination longitude is
     * queried by origin alone.
     */
    private void loadRecommend(String url){
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(startLng)){
            params.put("olng",startLng);
            params.put("olat",startLat);
        }
        if (!StringUtils.isEmpty(endLng)){
            params.put("dlng",endLng);
            params.put("dlat",endLat);
        }
        params.put("departure",departureTime);   // 发车时间
        params.put("page",this.page);
        // Sent as "10", matching the pageSize constant that decides when a page is the last one.
        params.put("pagesize","10");
        params.toString();
        HttpHelper.get(url,  params,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                listView.loadComplete();

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN")){
                        if (!StringUtils.isEmpty(header.getValue())){
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String s = new String(bytes);
                try{
                    JSONObject jsonObject = JSON.parseObject(s);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            // A page shorter than pageSize ends paging. With pageSize 10, page 1
                            // returning 7 items replaces the list and markLastPage sets hasMore
                            // false; page 3 returning 4 appends them, completes loading and resets
                            // page to 1.
                            lastPageCount = jsonArray.size();
                            if (page == 1) {
                                recommendItems.clear();
                                addItems(jsonArray);
                                if (lastPageCount < pageSize) {
                                    markLastPage();
                                }
                            } else {
                                addItems(jsonArray);
                                listView.loadComplete();
                                if (lastPageCount < pageSize) {
                                    markLastPage();
                                }
                            }
                        } else {
                            // An empty first page clears the list and retitles it: a
                            // no-recommendation title for non-owners, a wait-for-contact title for
                            // the owner. An empty later page changes nothing.
                            if (page == 1) {
                                if ("0".equals(type)) {
                                    recommendTitleView.setText("暂无同线路推荐");
                                } else {
                                    recommendTitleView.setText("请等待用户联系");
                                }
                                recommendItems.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (code == 1001){
                        DeviceTokenUtils.gettoken(context);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Posts info_id to the delete endpoint. On code 0 it toasts, returns result code 100 with a
     * data extra to the caller and closes; other codes and failures leave the screen as it is.
     */
    private void delete(){
        RequestParams params = new RequestParams();
        params.put("info_id",this.infoId);
        HttpHelper.post("https://api.service.example/mobile/info/cfg/delinfo",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN")){
                        if (!StringUtils.isEmpty(header.getValue())){
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    int code = jsonObject.getIntValue("code");
                    if(code == 0){
                        ToastUtils.showLong(context,"已取消行程");
                        Intent intent=new Intent();
                        intent.putExtra("data", "aaa");
                        setResult(100,intent);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Needs selectedType set by the report dialog. It sends that category's id as type, with the
     * listing id and a fixed cates value, and on code 0 shows the server's data string as a toast.
     */
    private void reportInfo(){
        RequestParams params = new RequestParams();
        params.put("info_id",infoId);
        params.put("cates","6");
        params.put("type",selectedType.getId());
        HttpHelper.post("https://api.service.example/mobile/info/report",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN")){
                        if (!StringUtils.isEmpty(header.getValue())){
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String s = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(s);
                int code = jsonObject.getIntValue("code");
                if (code == 0){
                    String message = jsonObject.getString("data");
                    showToast2(message);
                } else if (code == 1001){
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }
    /**
     * Appends in server order and notifies the adapter once after the loop rather than per item.
     */
    private void addItems(JSONArray array){
        for (int k = 0; k < array.size(); k++) {
            JSONObject temp = array.getJSONObject(k);
            recommendItems.add(temp);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Only records the tapped recommendation as the call target (callType "1" and its id); it
     * starts no request itself.
     */
    private RecommendAdapter.ItemClickListener itemClickListener = new RecommendAdapter.ItemClickListener() {
        @Override
        public void myOnClick(int position, View view) {
            try {
                callType = "1";
                JSONObject object = recommendItems.get(position);
                recordId =  object.getString("id");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Records the tapped recommendation like itemClickListener, then starts the same CALL_PHONE
     * request, so once permission is granted getTokenYes calls that item.
     */
    private RecommendAdapter.DelClickListener delClickListener = new RecommendAdapter.DelClickListener() {
        @Override
        public void delOnClick(int position, View view) {
            try {
                callType = "1";
                JSONObject object = recommendItems.get(position);
                recordId = object.getString("id");
                AndPermission.with(CarForGoodsDetail.this)
                        .requestCode(100)
                        .permission("android.permission.CALL_PHONE")
                        .callback(CarForGoodsDetail.this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode,
                                                                       final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CarForGoodsDetail.this).setTitle("友好提醒").setMessage("允许”快运通“在你使用该应用时拨打电话吗？")
                                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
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
                        })
                        .start();
            }catch (Exception e){
                e.printStackTrace();
        }
        }
    };


    /**
     * AndPermission calls this when request 100 is denied. The settings dialog appears only if the
     * user chose not to be asked again; otherwise the denial passes silently.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            AndPermission.defaultSettingDialog(this, 100)
                .setTitle("权限申请失败")
                .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                .setPositiveButton("好，去设置")
                .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        }
    }

    /**
     * callType "0" always calls this listing's publisher through the cfg endpoint. Otherwise a
     * recommendation is called: through gfc when the viewer owns this listing (type "1"), through
     * cfg for everyone else. For example, an owner tapping a recommended item gives callType "1",
     * type "1", and the gfc endpoint with recordId.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
            if ("0".equals(callType))
                requestTelephone("https://api.service.example/mobile/info/cfg/telephone",infoId);
            else if ("1".equals(type))
                requestTelephone("https://api.service.example/mobile/info/gfc/telephone",recordId);
            else
                requestTelephone("https://api.service.example/mobile/info/cfg/telephone",recordId);


    }
    /**
     * Handles only routeMessage and skips the map with a toast if any coordinate string is empty.
     * initRouteSearch must run before addRouteMarkers because it assigns aMap, and both need the
     * points built here. searchRouteResult(2, 0) asks for a driving route with strategy 0.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case routeMessage:   //地图规划
                    if (StringUtils.isEmpty(startLat) || StringUtils.isEmpty(startLng) ||
                        StringUtils.isEmpty(endLat) || StringUtils.isEmpty(endLng)) {
                        ToastUtils.showShort(context, "地图加载失败");
                    } else {
                        startPoint = new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)); //起点
                        endPoint = new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng));  //终点
                        initRouteSearch();   // 初始化地图
                        addRouteMarkers();   // 添加起点和终点标记
                        searchRouteResult(2, 0);
                    }
                    break;
            }
        }
    };
    /**
     * Asks the server for the phone number tied to telId and passes it to dial on code 0; the
     * number is not stored. Failures are ignored.
     */
    private void requestTelephone(String url,String telId){



        RequestParams params = new RequestParams();
        params.put("id",telId);
        HttpHelper.get(url,params,new AsyncHttpResponseHandler(){

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN")){
                        if (!StringUtils.isEmpty(header.getValue())){
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                JSONObject jsonObject = JSON.parseObject(new String(bytes));
                int code = jsonObject.getIntValue("code");
                if (code == 0){
                    String telephone = jsonObject.getString("data");
                    dial(telephone);
                }else if (code == 1001){
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }

    /**
     * Creates the dialog once and reuses it; it is cancelable, so the user can dismiss it before
     * onDriveRouteSearched calls hideProgress.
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
     * Does nothing if showProgress never ran.
     */
    private void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    /**
     * Paging state: page is the next page to request, starting at 1. Nothing sets hasMore back to
     * true once a short page clears it. lastPageCount starts at pageSize, so nothing counts as
     * short before the first response.
     */
    private static final int pageSize = 10;
    private int page = 1;
    private boolean hasMore = true;
    private int lastPageCount = pageSize;

    /**
     * Rechecks the short-page condition, then stops paging, ends the list's loading state and
     * resets page to 1.
     */
    private void markLastPage(){
        if (lastPageCount < pageSize){
            hasMore = false; listView.loadComplete();
            page = 1;
        }
    }

    // 调起已安装的地图应用进行导航
    public void startNaviGao(String startLat, String startLon,String address){
        // Opens the first installed app among the three MapNavigator checks, in the order shown,
        // with the given point and address as the target and 0, 0 and null in the other slots; it
        // toasts if none is installed. The strings are parsed with Double.valueOf, so they must be
        // numeric.
        if(MapNavigator.isGdMapInstalled()){
            MapNavigator.openGaoDeNavi(context,0,0, null,Double.valueOf(startLat),Double.valueOf(startLon),address);
        }else if(MapNavigator.isBaiduMapInstalled()){
            MapNavigator.openBaiDuNavi(context,0,0, null,Double.valueOf(startLat),Double.valueOf(startLon),address);
        }else if(MapNavigator.isTencentMapInstalled()){
            MapNavigator.openTencentMap(context,0,0, null,Double.valueOf(startLat),Double.valueOf(startLon),address);
        }else{
            showToast2("尚未安装地图");
        }


    }

    /**
     * 添加起点、终点图标
     */
    private void addRouteMarkers() {
        // Needs aMap from initRouteSearch and both points from handleMessage. The later
        // aMap.clear() in onDriveRouteSearched removes these markers along with every other
        // overlay.
        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(startPoint))
                .icon(BitmapDescriptorFactory.fromResource( R.drawable.start)));
        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(endPoint))
                .icon(BitmapDescriptorFactory
                        .fromResource( R.drawable.end)));
    }


    /**
     * 初始化地图
     */
    private void initRouteSearch() {
        // The map object is fetched once and reused on later calls.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // A new RouteSearch is made on each call, with this activity as listener so results reach
        // onDriveRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     *  请求地图路线规划
     * @param routeType  路线模式 目前只有驾车
     * @param mode  驾车路线策略
     */
    public void searchRouteResult(int routeType, int mode) {
        // Shows the progress dialog and starts an asynchronous search. Only routeType 2 sends a
        // driving query, with mode as the strategy and no waypoints, avoid areas or avoid road;
        // the result arrives in onDriveRouteSearched.
        if (startPoint == null) {
            showToast2("定位中，稍后再试...");
        } else {
            if (endPoint == null) {
                showToast2("终点未设置");
            }

            showProgress();

            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            if (routeType == 2) {// 驾车路径规划
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                        null, "");
                routeSearch.calculateDriveRouteAsyn(query);
            }
        }

    }



    /**
     * Builds the share payload from shareTitle set by loadDetail, a fixed text and image, and a
     * link carrying infoId and the account's agent_id. It then shows SpreadShareDialog and hands
     * it the content with setData right after show.
     */
    private void share(){
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(shareTitle);   // 标题
        shareContent.setText("顺风车快车出租车，随叫随到；火车机票汽车票，人人出行都需要");  //内容
        shareContent.setImageUrl("https://api.service.example/icon/emergence/cfg.png");   //图片
        shareContent.setWeixin_url("https://web.service.example/cabs/detail?info_id="+ infoId +"&cates=6&agent_id="+UserInfoCache.getInstance(context).getUserInfo("agent_id"));
        FragmentManager fm = getSupportFragmentManager();
        SpreadShareDialog shareDialog = new SpreadShareDialog();
        shareDialog.show(fm, null);
        shareDialog.setData(shareContent);
    }
}
