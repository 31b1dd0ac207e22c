/*
 * Shows one carpool posting, fetched by the id in the launching intent, with its driving route
 * drawn on an AMap map and a paged list of matching postings underneath. onCreate binds the views.
 * loadDetail then fills the text and picks the owner or visitor layout by comparing member_id with
 * the current user. It also posts MSG_SEARCH_ROUTE, so the handler places start and end markers
 * and starts an asynchronous drive search, and it loads the first recommend page; later pages come
 * from onScrollBottomListener while hasMore holds. Calling goes through a CALL_PHONE permission
 * request whose granted callback reads phoneMode to choose which number to fetch, and each network
 * handler copies a non-empty ACCESS-TOKEN response header into the shared AppConfig.accessToken.
 */
package com.cyrevik.app.carpool.edc;

import android.Manifest;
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
import com.cyrevik.app.adapter.RecommendAdapter;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.domain.ClassifyItem;
import com.cyrevik.app.domain.FreeLineBean;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.map.MyListView;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.MapNavigator;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.MapScroViewContainer;
import com.cyrevik.app.widget.SpreadShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity is its own click listener, route search listener and scroll-to-bottom listener;
 * initViews and initRouteSearch register it on the views and on the RouteSearch.
 */
public class EveryDayDetailActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener, 
PageListScrollView.OnScrollToBottomListener{


    /**
     * The what value the handler switches on; loadDetail sends it once the coordinate strings are
     * stored.
     */
    private final int MSG_SEARCH_ROUTE = 2;
    /**
     * The map view needs the activity's lifecycle calls, which onCreate and the overrides near the
     * end of the class pass on to it.
     */
    private MapView mapView;
    /**
     * Taken from mapView in initRouteSearch, so it stays null until the first MSG_SEARCH_ROUTE is
     * handled; addRouteMarkers and onDriveRouteSearched depend on that order.
     */
    private AMap aMap;
    /**
     * Created again on every initRouteSearch call, with this activity as its listener.
     */
    private RouteSearch routeSearch;
    /**
     * Holds the last successful drive search result; only its first path is drawn.
     */
    private DriveRouteResult driveResult;
    /**
     * Built in the handler from the detail's olat/olng and dlat/dlng; searchRouteResult refuses to
     * search while startPoint is null.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private Context context;
    /**
     * Created on the first showProgress and reused afterwards; onDriveRouteSearched dismisses it.
     */
    private ProgressDialog progressDialog = null;


    /**
     * Given the page scroll view in initViews so the map area and the scrolling page are linked.
     */
    private MapScroViewContainer mapContainer;
    private TextView routeContent;
    private ImageView callButton;
    private CircleImageView avatarView;
    private TextView usernameView;
    private TextView contentView;
    private TextView typeView;
    private TextView topView;
    private TextView tagView;
    private TextView moneyView;
    private TextView startView;
    private TextView endView;
    private TextView startTimeView;
    private TextView backTimeView;
    private TextView startNavView;
    private TextView endNavView;
    /**
     * Shown only to the posting's owner, and hidden even then for types "5"; tapping it runs
     * delete straight away.
     */
    private IconButton cancelButton;
    private TextView recommendTitleView;

    private PageListScrollView scrollView;

    private RecommendAdapter adapter;
    private MyListView listView;
    private LinearLayout visitorLayout;
    private LinearLayout ownerLayout;
    private LinearLayout backLayout;
    /**
     * Id from the intent's "id" extra; it is sent by the detail, telephone and report requests and
     * is part of the share link.
     */
    private String infoId;
    /**
     * Copy of infoId made in onCreate; delete posts this value.
     */
    private String deleteInfoId;
    /**
     * Its visibility is set only in loadDetail's branch for types other than "2", "4" and "5",
     * from the departure date compared with now.
     */
    private ImageView breakIcon;

    private TextView edcCallText;
    private String origin;
    private String destination;
    private String originLng;
    private String originLat;
    /**
     * departure after DateUtils2.getTime. It is sent as the departure parameter of every recommend
     * page, so it has a value only after loadDetail succeeds.
     */
    private String departureTime;
    private String currentUserId;
    private String destLng;
    private String destLat;
    /**
     * Starts as the intent's "type" extra, which sets the recommend heading and hides the phone
     * and report buttons unless it is "1". loadDetail then overwrites it with "1" when the viewer
     * owns the posting and "0" otherwise. The recommend endpoint, the empty-list heading and the
     * telephone endpoint read the overwritten value.
     */
    private String infoType;
    private String sharePath;
    /**
     * Id of the recommended item whose number is wanted; deleteListener sets it, and getTokenYes
     * reads it when phoneMode is "1".
     */
    private String phoneTargetId;
    private String phoneMode="0";//0:拨打本条信息的电话 1:拨打推荐列表中信息的电话
    private String shareUrl;
    /**
     * Raw detail fields stored by loadDetail so the tv_edccall click can rebuild a FreeLineBean
     * for this posting.
     */
    private String departTime;
    private String originName;
    private String destName;
    private String departure;
    private String duration;
    private String userId;

    /**
     * Reason chosen in the report dialog. It is reset to null before each dialog so the confirm
     * button asks for a fresh choice.
     */
    private ClassifyItem reportType;
    /**
     * Filled in the same loop and order as the dialog's name array, so the dialog's which index
     * maps straight to an entry here.
     */
    private List<ClassifyItem> reportTypes = new ArrayList<>();

    /**
     * Built by loadDetail in one of three formats; stays null until the detail request succeeds.
     */
    private String shareTitle;

    /**
     * Order matters: mapView.onCreate gets the saved state before the map is used, and infoId and
     * currentUserId are set before loadDetail, whose response compares member_id with
     * currentUserId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_detail);
        context = this;
        mapView = (MapView) findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        infoId=getIntent().getStringExtra("id");
        deleteInfoId = infoId;
        infoType=getIntent().getStringExtra("type");
        // The "fxid" value serves as this user's id in the ownership test in loadDetail and as the
        // smid in sharePath.
        currentUserId = UserInfoCache.getInstance(context).getUserInfo("fxid");
        initViews();
        loadDetail();
    }

    /**
     * Runs before loadDetail, so the heading and button visibility set at its end come from the
     * intent's type; the detail response may change them again.
     */
    private void initViews(){
        visitorLayout = (LinearLayout) findViewById(R.id.ll_1);
        ownerLayout = (LinearLayout) findViewById(R.id.ll_2);
        moneyView = (TextView) findViewById(R.id.tv_money);
        routeContent = (TextView) findViewById(R.id.route_content);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        startNavView = (TextView) findViewById(R.id.tv_startNav);
        endNavView = (TextView) findViewById(R.id.tv_endNav);
        usernameView = (TextView) findViewById(R.id.tv_username);
        contentView = (TextView) findViewById(R.id.tv_content);
        typeView = (TextView) findViewById(R.id.tv_type);
        topView = (TextView) findViewById(R.id.tv_top);
        tagView = (TextView) findViewById(R.id.tv_tag);
        startView = (TextView) findViewById(R.id.tv_start);
        backTimeView = (TextView) findViewById(R.id.tv_back_time);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        endView = (TextView) findViewById(R.id.tv_end);
        breakIcon = (ImageView) findViewById(R.id.ivBreak);
        callButton = (ImageView) findViewById(R.id.tv_call);
        edcCallText = (TextView) findViewById(R.id.tv_edccall);
        edcCallText.setOnClickListener(this);

        callButton.setOnClickListener(this);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        startNavView.setOnClickListener(this);
        endNavView.setOnClickListener(this);

        recommendTitleView = (TextView) findViewById(R.id.tv_tuijian);
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollToBottomListener(this);
        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(scrollView);

        listView = (MyListView) findViewById(R.id.listview);
        listView.setFocusable(false);

        // items, itemClickListener and deleteListener are declared further down, but as field
        // initializers they run at construction, before onCreate, so they are already non-null
        // here.
        adapter = new RecommendAdapter(context, items, itemClickListener, deleteListener);
        listView.setAdapter(adapter);

        cancelButton = (IconButton) findViewById(R.id.btn_quxiao);

        // 底部按钮
        cancelButton.setOnClickListener(this);
        findViewById(R.id.re_jubao).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share2).setOnClickListener(this);
        // btn_phone uses ThrottledClickListener's onMultiClick instead of this activity's onClick,
        // so it is not behind the CommonUtils.checkLogin test. It asks for the posting's own
        // number by setting phoneMode to "0".
        findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener(){

            @Override
            public void onMultiClick(View v) {
                phoneMode="0";
                // Request code 100 ties this request to the @PermissionYes(100) and
                // @PermissionNo(100) methods at the end of the class, which the library calls on
                // the callback object passed here.
                AndPermission.with(EveryDayDetailActivity.this).requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(EveryDayDetailActivity.this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                // Shown when the library asks for a rationale: the positive button
                                // resumes the system request and the negative one cancels it.
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(EveryDayDetailActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”畅行通“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        }).start();
            }
        });

        // Intent type "1" sets the recommend heading and keeps the phone and report buttons. Any
        // other value, null included, changes the heading and hides both buttons.
        if ("1".equals(infoType)){
            recommendTitleView.setText("同线路推荐");
        }else {
            recommendTitleView.setText("同线路车找人");
            findViewById(R.id.btn_phone).setVisibility(View.GONE);
            findViewById(R.id.re_jubao).setVisibility(View.GONE);
        }
    }
    /**
     * The share link carries infoId and the user's agent_id. shareTitle comes from loadDetail, so
     * it is null if share is tapped before the detail arrives.
     */
    private void showShareDialog(){
        ShareContent content = new ShareContent();
        content.setTitle(shareTitle);
        content.setText("顺风车快车出租车，随叫随到；火车机票汽车票，人人出行都需要");
        content.setImageUrl("https://cabs.carpool.example/icon/emergence/cfp.png");
        content.setWeixin_url("https://ncweb.carpool.example/cabs/detail?info_id="+infoId+"&cates=3&agent_id="+ UserInfoCache.getInstance(context).getUserInfo("agent_id"));

        FragmentManager manager =getSupportFragmentManager();
        SpreadShareDialog dialog = new SpreadShareDialog();
        // The dialog is shown first and gets its content afterwards.
        dialog.show(manager,null);
        dialog.setData(content);
    }
    /**
     * 获取详情信息
     */
    private void loadDetail(){
        RequestParams params = new RequestParams();
        params.put("id",infoId);
        // On code 0 every view is filled and two follow-up steps start: the route search message
        // and the first recommend page. Code 1001 only calls DeviceTokenUtils.gettoken. Other
        // codes and parse errors leave the screen unfilled, and a transport failure shows a toast.
        HttpHelper.get("https://cabs.carpool.example/mobile/info/edc/index",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A non-empty ACCESS-TOKEN header replaces the shared AppConfig.accessToken; if
                // several arrive, the last one wins.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    int code = json.getIntValue("code");
                    if (code==0){
                        JSONObject data = json.getJSONObject("data");
                        shareUrl=data.getString("share_url");
                        departTime = data.getString("dptime");
                        originName=data.getString("oname");
                        destName = data.getString("dname");
                        userId = data.getString("user_id");
                        String avatar = data.getString("avatar");
                        originLng = data.getString("olng");
                        originLat = data.getString("olat");
                        origin = data.getString("origin");//起点
                        destination = data.getString("destination");//终点
                        destLng = data.getString("dlng");
                        destLat = data.getString("dlat");
                        String contacts = data.getString("contacts");
                        usernameView.setText(contacts);
                        String description = data.getString("description");
                        departure = data.getString("departure");//出发时间
                        duration = data.getString("duration");
                        // Formatted once here so loadRecommend can send the same value with every
                        // page.
                        departureTime= DateUtils2.getTime(departure);
                        if (StringUtils.isEmpty(description)){
                            contentView.setVisibility(View.GONE);
                        }else {
                            contentView.setVisibility(View.VISIBLE);
                            contentView.setText(description);
                        }

                        String top = data.getString("top");
                        // Only an explicit "0" hides topView; any other value, null included,
                        // leaves it as the layout set it.
                        if ("0".equals(top)){
                            topView.setVisibility(View.GONE);
                        }
                        String types = data.getString("types");
                        // Types "2", "4" and "5" hide both call controls and the break icon here
                        // and fill price, schedule and return time. The ownership block below then
                        // sets the call controls again, and its values win.
                        if ("2".equals(types)||"4".equals(types)||"5".equals(types)){
                            breakIcon.setVisibility(View.GONE);
                            edcCallText.setVisibility(View.GONE);
                            callButton.setVisibility(View.GONE);
                            String price = data.getString("price");
                            // The price is shown only when present and not "0". Before display,
                            // the string goes to BigDecimalUtils.div with "100" and a scale of 2.
                            if (!StringUtils.isEmpty(price)&&!"0".equals(price)) {
                                moneyView.setText("¥:" + BigDecimalUtils.div(data.getString("price"), "100", 2) + "元");
                            }

                            if (data.getString("duration").equals("0")&&"5".equals(types)){//types为5且duration为0时显示具体出发时间
                                startTimeView.setText(DateUtils2.getTime(departure));
                                // The share title uses the same split as the start time: one date
                                // for this case, otherwise "每天" plus dptime.
                                shareTitle = "[车找人]"+DateUtils2.getTime22(departure)+ " 从 "+data.getString("origin")+" 到 "+data.getString("destination");
                            }else{
                                startTimeView.setText(" 每天 " + data.getString("dptime"));
                                shareTitle = "[车找人] 每天 " + data.getString("dptime")+" 从 "+data.getString("origin")+" 到 "+data.getString("destination");
                            }

                            try {
                                // artime is optional: an empty value hides the whole return-time
                                // row.
                                if (StringUtils.isEmpty(data.getString("artime"))){
                                    backLayout.setVisibility(View.GONE);
                                }else{
                                    backLayout.setVisibility(View.VISIBLE);
                                    backTimeView.setText(data.getString("artime"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else{
                            // These types show a single departure date. Comparing it with now
                            // through compare_date2 decides only breakIcon, because callButton is
                            // hidden in both branches at this point.
                            if (DateUtils2.compare_date2(DateUtils2.getTime(departure),DateUtils2.getNowtime())!=1){
                                callButton.setVisibility(View.GONE);
                                breakIcon.setVisibility(View.VISIBLE);
                            }else{
                                callButton.setVisibility(View.GONE);
                                breakIcon.setVisibility(View.GONE);
                            }
                            edcCallText.setVisibility(View.GONE);
                            startTimeView.setText(DateUtils2.getTime(departure));
                            shareTitle = "[车找人] "+DateUtils2.getTime22(departure)+ " 从 "+data.getString("origin")+" 到 "+data.getString("destination");

                        }
                        // Ownership test: member_id against the fxid read in onCreate. It runs
                        // after the type branches, so its call-control visibility replaces theirs.
                        // It also rewrites infoType, which chooses the recommend endpoint below
                        // and the telephone endpoint in getTokenYes.
                        String memeberId = data.getString("member_id");
                        if (memeberId.equals(currentUserId)) {
                            infoType="1";
                            visitorLayout.setVisibility(View.GONE);
                            ownerLayout.setVisibility(View.VISIBLE);
                            // Owners of types "5" get no cancel button.
                            if ("5".equals(types)){
                                cancelButton.setVisibility(View.GONE);
                            }else{
                                cancelButton.setVisibility(View.VISIBLE);
                            }
                            callButton.setVisibility(View.GONE);
                            edcCallText.setVisibility(View.GONE);

                        } else {
                            visitorLayout.setVisibility(View.VISIBLE);
                            ownerLayout.setVisibility(View.GONE);
                            infoType="0";
                            // Visitors of types "5" get the text entry that opens
                            // WaiteDriverActivity instead of the call icon.
                            if ("5".equals(types)){
                                callButton.setVisibility(View.GONE);
                                edcCallText.setVisibility(View.VISIBLE);
                            }else{
                                callButton.setVisibility(View.VISIBLE);
                                edcCallText.setVisibility(View.GONE);
                            }

                        }
                        tagView.setText(data.getString("tag"));
                        typeView.setText(data.getString("tips"));
                        startView.setText(data.getString("origin"));
                        endView.setText(data.getString("destination"));
                        AppConfig.imageLoader.displayImage(avatar, avatarView);

                        sharePath = "/page/index/share_index?path=102&typestr=share_car&id="+infoId+"&smid="
                                + UserInfoCache.getInstance(context).getUserInfo("fxid");
                        // The route search is posted to the handler rather than run here;
                        // handleMessage checks the four coordinate strings before parsing them.
                        handler.sendEmptyMessage(MSG_SEARCH_ROUTE);

                        // The owner (infoType "1") pages the pfc recommend endpoint and everyone
                        // else the edc one; onScrollBottomListener repeats this choice for later
                        // pages.
                        if ("1".equals(infoType)){
                            loadRecommend("https://cabs.carpool.example/mobile/info/pfc/recommend");
                        }else{
                            loadRecommend("https://cabs.carpool.example/mobile/info/edc/recommend");
                        }

                    }else if (code==1001){
                        DeviceTokenUtils.gettoken(context);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                showToast2("获取天天拼信息失败");
            }
        });
    }

    /**
     * Created as a field on the main thread, so handleMessage runs on the main looper, where the
     * map and the views can be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SEARCH_ROUTE:
                    // All four coordinate strings must be non-empty, or only a toast appears and
                    // no map work starts. initRouteSearch comes before addRouteMarkers because it
                    // is what assigns aMap.
                    if (!StringUtils.isEmpty(originLat)&&!StringUtils.isEmpty(originLng)&&!StringUtils.isEmpty(destLat)&&!StringUtils.isEmpty(destLng)){
                        startPoint = new LatLonPoint(Double.parseDouble(originLat),Double.parseDouble(originLng));
                        endPoint = new LatLonPoint(Double.parseDouble(destLat),Double.parseDouble(destLng));
                        initRouteSearch();
                        addRouteMarkers();
                        // 2: 驾车路径规划
                        searchRouteResult(2,RouteSearch.DrivingDefault);
                    }else{
                        ToastUtils.showShort(context, "地图加载失败");
                    }
                    break;
            }
        }
    };

    /**
     * 删除条目
     */
    private void delete(){
        RequestParams params = new RequestParams();
        params.put("info_id",deleteInfoId);
        // On code 0 the screen closes with result code 100 and a "data" extra, so the calling
        // screen learns the trip was cancelled. Other codes and failures leave the screen open
        // with no message.
        HttpHelper.post("https://cabs.carpool.example/mobile/info/edc/delinfo",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    int code = json.getIntValue("code");
                    if (code==0){
                        ToastUtils.showLong(context,"已取消行程");
                        Intent intent = new Intent();
                        intent.putExtra("data","aaa");
                        setResult(100,intent);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click routed here first passes CommonUtils.checkLogin. When that fails,
        // LoginActivity opens and the clicked action is dropped.
        if (CommonUtils.checkLogin(context)) {
                switch (v.getId()) {
                    case R.id.btn_share:
                        showShareDialog();
                        break;
                    case R.id.btn_share2:
                        showShareDialog();
                        break;
                    case R.id.tv_startNav://调出导航
                        // Uses the stored origin strings; startNaviGao parses them, so they must
                        // be numeric values from a loaded detail.
                        startNaviGao(originLat,originLng,origin);
                        break;
                    case R.id.tv_endNav://调出导航
                        startNaviGao(destLat,destLng,destination);
                        break;
                    case R.id.re_jubao:
                        // Cleared so the report dialog's confirm button needs a new selection.
                        reportType = null;
                        showReportDialog();
                        break;
                    case R.id.tv_call://打电话
                        phoneMode="0";
                        // Same permission flow as btn_phone, again with phoneMode "0" for the
                        // posting's own number.
                        AndPermission.with(EveryDayDetailActivity.this).requestCode(100)
                                .permission(Manifest.permission.CALL_PHONE)
                                .callback(EveryDayDetailActivity.this)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(EveryDayDetailActivity.this)
                                                .setTitle("友好提醒")
                                                .setMessage("允许”畅行通“在你使用该应用时拨打电话吗？")
                                                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        rationale.resume();
                                                    }
                                                })
                                                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        rationale.cancel();
                                                    }
                                                }).show();
                                    }
                                }).start();
                        break;
                    case R.id.btn_quxiao:
                        // Cancels at once, with no confirmation dialog; what happens next is
                        // decided in delete's response handler.
                        delete();
                        break;
                    case R.id.tv_edccall:
                        // Rebuilds this posting as a FreeLineBean from fields that only loadDetail
                        // fills; edcCallText is made visible only in that method's success path.
                        FreeLineBean freeLineBean = new FreeLineBean();
                        freeLineBean.setId(infoId);
                        freeLineBean.setDptime(departTime);
                        freeLineBean.setDuration(duration);
                        freeLineBean.setDeparture(departure);
                        freeLineBean.setUser_id(userId);
                        freeLineBean.setOrigin(origin);
                        freeLineBean.setOname(originName);
                        freeLineBean.setDestination(destination);
                        freeLineBean.setDname(destName);
                        freeLineBean.setOlng(Double.valueOf(originLng));
                        freeLineBean.setOlat(Double.valueOf(originLat));
                        freeLineBean.setDlng(Double.valueOf(destLng));
                        freeLineBean.setDlat(Double.valueOf(destLat));
                        // The bean travels as an intent extra, so FreeLineBean has to be
                        // Serializable or Parcelable for this putExtra to compile.
                        startActivity(new Intent(context,WaiteDriverActivity.class).putExtra("freeLineBean",freeLineBean));
                        break;
                    default:
                        break;
                }
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
    }

    /**
     * Opens WaiteDriverActivity for a recommended item, built from its JSON fields. Any error,
     * such as a missing or non-numeric coordinate or a position no longer in items, is caught and
     * printed, and nothing opens.
     */
    private RecommendAdapter.ItemClickListener itemClickListener = new RecommendAdapter.ItemClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            JSONObject jsonObject = null;
            try {
                jsonObject = items.get(position);
                FreeLineBean freeLineBean = new FreeLineBean();
                freeLineBean.setId(jsonObject.getString("id"));
                freeLineBean.setUser_id(jsonObject.getString("user_id"));
                freeLineBean.setOrigin(jsonObject.getString("origin"));
                freeLineBean.setOname(jsonObject.getString("oname"));
                freeLineBean.setDestination(jsonObject.getString("destination"));
                freeLineBean.setDptime(jsonObject.getString("dptime"));
                freeLineBean.setDuration(jsonObject.getString("duration"));
                freeLineBean.setDeparture(jsonObject.getString("departure"));
                freeLineBean.setDname(jsonObject.getString("dname"));
                freeLineBean.setOlng(Double.valueOf(jsonObject.getString("olng")));
                freeLineBean.setOlat(Double.valueOf(jsonObject.getString("olat")));
                freeLineBean.setDlng(Double.valueOf(jsonObject.getString("dlng")));
                freeLineBean.setDlat(Double.valueOf(jsonObject.getString("dlat")));
                startActivity(new Intent(context,WaiteDriverActivity.class).putExtra("freeLineBean",freeLineBean));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    // 分页
    protected List<JSONObject> items = new ArrayList<>();
    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // A new page is loaded only while hasMore is true and listView.isLoading() is false;
        // startLoading runs before the delayed request is sent.
        if (hasMore) {
            if (isBottom && (!listView.isLoading())) {
                listView.startLoading();
                Handler handler = new Handler();
                // page is advanced inside the runnable, 1500 ms later. With pageSize 10, a first
                // page of 10 keeps hasMore true, so the next bottom event loads page 2; a page 2
                // of 4 items then ends paging.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        if ("1".equals(infoType)){
                            loadRecommend("https://cabs.carpool.example/mobile/info/pfc/recommend");
                        }else{
                            loadRecommend("https://cabs.carpool.example/mobile/info/edc/recommend");
                        }

                    }
                }, 1500);
            }
        }
    }


    // 分页相关
    private final static int pageSize = 10;
    /**
     * 1-based page number; markLoadComplete resets it to 1.
     */
    private int page = 1;
    /**
     * Cleared by markLoadComplete once a page comes back shorter than pageSize; nothing in this
     * class sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Size of the latest page, or 0 for an empty later page; it starts at pageSize so no short
     * page is assumed before the first load.
     */
    private int lastPageCount = pageSize;
    /**
     * The endpoint comes from the caller. Coordinates are sent only when the longitude string is
     * non-empty, and the matching latitude goes with it. pagesize is the literal "10", the same as
     * pageSize.
     */
    private void loadRecommend(String string){
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(originLng)){
            params.put("olng",originLng);
            params.put("olat",originLat);
        }
        if (!StringUtils.isEmpty(destLng)){
            params.put("dlng",destLng);
            params.put("dlat",destLat);
        }

        params.put("departure",departureTime);
        params.put("page",page);
        params.put("pagesize","10");
        params.toString();
        HttpHelper.get(string,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    int code = json.getIntValue("code");
                    if (code == 0) {
                        JSONArray array = json.getJSONObject("data").getJSONArray("list");
                        // An empty first page sets the heading (its wording depends on infoType)
                        // and empties the list. An empty later page sets lastPageCount to 0, so
                        // markLoadComplete ends paging.
                        if (array == null||array.size() == 0) {
                            if (page == 1) {
                                if ("0".equals(infoType)){
                                    recommendTitleView.setText("暂无同线路推荐");
                                }else{
                                    recommendTitleView.setText("请等待乘客联系");
                                }
                                items.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                lastPageCount = 0;
                                markLoadComplete();
                            }
                        } else{
                            lastPageCount = array.size();
                            // A first page replaces the list and later pages are appended.
                            // Example: page 1 with 7 items gives lastPageCount 7, below 10, so
                            // markLoadComplete sets hasMore false and page back to 1.
                            if (page == 1) {
                                items.clear();
                                appendItems(array);
                                if (lastPageCount < pageSize) {
                                    markLoadComplete();
                                }
                            } else {
                                appendItems(array);
                                if (lastPageCount < pageSize) {
                                    markLoadComplete();
                                } else {
                                    // A full later page only ends the loading state and keeps
                                    // hasMore, so the next bottom event fetches another page.
                                    listView.loadComplete();
                                }
                            }
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * Acts only when the last page was short, the same test both callers make first. It stops
     * further paging and puts page back to 1.
     */
    private void markLoadComplete() {
        if (lastPageCount < pageSize) {
            hasMore = false;
            listView.loadComplete();
            page = 1;
        }
    }

    /**
     * 追加数据
     *
     * @param infoDatas 推荐列表数据
     */
    private void appendItems(JSONArray infoDatas) {
        // Adds each JSON object in response order and refreshes the adapter once, after the loop.
        for (int i = 0; i < infoDatas.size(); i++) {
            JSONObject json = infoDatas.getJSONObject(i);

            items.add(json);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only routeType 2 (driving) sends a query, with the driving strategy passed as mode
     * (DrivingDefault from the handler). A null startPoint stops the method with a toast. The
     * progress dialog opened here is closed in onDriveRouteSearched.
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
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        if (routeType == 2) {
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // Asynchronous: the result arrives in onDriveRouteSearched on this activity, which
            // initRouteSearch set as the listener.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

        }
    }

    /**
     * 显示进度框
     */
    private void showProgress() {
        // Reuses one dialog instance. It is cancelable, so the user can close it while the search
        // is still running.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        dismissProgress();
        // clear removes every overlay, including the start and end markers placed by
        // addRouteMarkers before the search.
        aMap.clear();// 清理地图上的所有覆盖物
        // 1000 is the route search's success code. For any other code the map stays cleared and no
        // message appears.
        if (errorCode == 1000) {
            // A non-null result whose paths list is empty also shows no message.
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveResult = result;
                    final DrivePath drivePath = driveResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    RouteOverlay routeOverlay = new RouteOverlay(context, aMap, drivePath,
                            driveResult.getStartPos(),
                            driveResult.getTargetPos(), null);
                    routeOverlay.setNodeIconVisibility(false);
                    routeOverlay.setIsColorfulline(true);// 是否用颜色展示交通拥堵情况
                    routeOverlay.removeFromMap();
                    routeOverlay.addToMap();
                    routeOverlay.zoomToSpan();
                    // The drive path gives metres and seconds. Example: 12345 m and 1830 s give
                    // "12.345km" and "30分钟"; minutes use integer division, so 59 s shows as 0
                    // minutes.
                    float dis = drivePath.getDistance();
                    long dur = drivePath.getDuration();
                    String distance = (dis / 1000f) + "km";
                    String duration = (dur / 60) + "分钟";

                    routeContent.setText("里程：" + distance + "    时间：约" + duration);
                } else if (result != null && result.getPaths() == null) {
                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                showToast2("对不起，没有搜索到相关数据！");
            }
        }

    }
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    /**
     * Fetches aMap only the first time, but builds a new RouteSearch on every call and registers
     * this activity for its callbacks.
     */
    private void initRouteSearch() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 添加路线规划地址标记
     */
    private void addRouteMarkers() {
        // Needs aMap and both points, which the handler sets before calling this. CoordinateUtils
        // turns each search LatLonPoint into the map's LatLng for the marker position.
        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(startPoint))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.start)));
        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(endPoint))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.end)));
    }


    /**
     * This override and the three below pass the activity lifecycle on to mapView, which the map
     * view needs to create, pause, resume, save and release its map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 调动拨打电话
     * @param phoneNum 电话号码
     */
    private void dialNumber(String phoneNum){
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself; the number is passed as a tel: URI.
        Intent phoneIntent = new Intent(
                Intent.ACTION_DIAL);

        Uri uri = Uri.parse("tel:" + phoneNum);
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phoneIntent.setData(uri);
        startActivity(phoneIntent);
    }

    /**
     * 打电话
     * @param url 请求接口
     * @param id 信息id
     */
    private void requestPhoneNumber(String url,String id){
        // Fetches the number for one posting id from the given endpoint. On code 0 the data field
        // is the number and goes straight to dialNumber. Only getTokenYes calls this, after
        // CALL_PHONE is granted.
        RequestParams params = new RequestParams();
        params.put("id",id);
        HttpHelper.get(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String response = new String(responseBody);
                JSONObject json = JSON.parseObject(response);
                int code = json.getIntValue("code");
                if (code==0){
                    String phoneNumber = json.getString("data");
                    dialNumber(phoneNumber);
                }else if (code==1001){
                    DeviceTokenUtils.gettoken(context);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * 列表条目拨打电话点击事件
     */
    private RecommendAdapter.DelClickListener deleteListener = new RecommendAdapter.DelClickListener() {
        // Stores phoneMode "1" and the item's id before the permission request, and getTokenYes
        // reads both once permission is granted. A position no longer in items throws inside the
        // try, and then nothing is requested.
        @Override
        public void delOnClick(int position, View v) {
            JSONObject jsonObject = null;
            try {
                jsonObject = items.get(position);
                phoneMode="1";
                phoneTargetId = jsonObject.getString("id");
                AndPermission.with(EveryDayDetailActivity.this).requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(EveryDayDetailActivity.this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(EveryDayDetailActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”畅行通“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        }).start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * 显示举报原因选择对话框
     */
    private void showReportDialog(){
        // Fetches the report reasons every time (classify "1", cates "3") and builds a
        // single-choice dialog from them. Nothing is preselected, because the checked index is -1.
        RequestParams params = new RequestParams();
        params.put("classify","1");
        params.put("cates","3");
        HttpHelper.get("https://cabs.carpool.example/mobile/info/rptypes",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String response = new String(responseBody);
                JSONObject json = JSON.parseObject(response);
                int code = json.getIntValue("code");
                if (code == 0) {
                    JSONArray array = json.getJSONArray("data");
                    reportTypes.clear();
                    String[] items = new String[array.size()];
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        ClassifyItem item = new ClassifyItem();
                        item.setId(j.getString("id"));
                        item.setName(j.getString("name"));
                        item.setClassify(j.getString("classify"));
                        item.setCreate_time(j.getString("create_time"));
                        items[i] = item.getName();
                        reportTypes.add(item);
                    }
                    final AlertDialog dialog = new AlertDialog.Builder(EveryDayDetailActivity.this)
                            .setTitle("请选择举报内容")
                            .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes reportTypes directly, because both arrays were
                                    // filled in the same loop.
                                    reportType = reportTypes.get(which);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", null).create();
                    dialog.show();
                    // The listener is attached only after show(), because getButton returns null
                    // before the dialog is shown. Replacing the button's listener also removes the
                    // automatic dismiss, so the dialog stays open while no reason is chosen.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (reportType == null) {
                                ToastUtils.showShort(context, "请选择举报类型");
                            } else {
                                submitReport();
                                dialog.dismiss();
                            }
                        }
                    });
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 提交举报
     */
    private void submitReport(){
        // Relies on reportType being non-null, which the confirm button checks first. On code 0
        // the server's data text is shown as the toast.
        RequestParams params = new RequestParams();
        params.put("info_id",infoId);
        params.put("cates","3");
        params.put("type",reportType.getId());
        HttpHelper.post("https://cabs.carpool.example/mobile/info/report",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String response = new String(responseBody);
                JSONObject json = JSON.parseObject(response);
                int code = json.getIntValue("code");
                if (code == 0) {
                    String reason = json.getString("data");
                    showToast2(reason);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 开启导航
     * @param lat 维度
     * @param lng 经度
     * @param dest 目的地
     */
    public void startNaviGao(String lat,String lng,String dest){
        // Checks three navigation apps through MapNavigator in a fixed order and opens the first
        // one installed; lat and lng must parse as doubles. The 0, 0 and null arguments are passed
        // unchanged to each helper.
        if (MapNavigator.isGdMapInstalled()){
            MapNavigator.openGaoDeNavi(context, 0, 0, null, Double.valueOf(lat), Double.valueOf(lng), dest);
        }else if (MapNavigator.isBaiduMapInstalled()) {
            MapNavigator.openBaiDuNavi(context, 0, 0, null,Double.valueOf(lat), Double.valueOf(lng), dest);
        }else if (MapNavigator.isTencentMapInstalled()){
            MapNavigator.openTencentMap(context, 0, 0, null,Double.valueOf(lat), Double.valueOf(lng), dest);
        }else{
            showToast2("尚未安装地图");
        }
    }

    /**
     * Runs when request 100 is granted. phoneMode "0" fetches the posting's own number with
     * infoId. Otherwise phoneTargetId is used, with the pfc endpoint when infoType is "1" (set by
     * loadDetail for the owner) and the edc endpoint otherwise, the same split as the recommend
     * list's source.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> grantedPermissions) {
        if ("0".equals(phoneMode)){
            requestPhoneNumber("https://cabs.carpool.example/mobile/info/edc/telephone",infoId);
        }else if("1".equals(infoType)){//自己发布的信息，调用pfc接口
            requestPhoneNumber("https://cabs.carpool.example/mobile/info/pfc/telephone",phoneTargetId);
        }else{//调用天天拼接口
            requestPhoneNumber("https://cabs.carpool.example/mobile/info/edc/telephone",phoneTargetId);
        }
    }
    @PermissionNo(100)
    private void getTokenNo(List<String> deniedPermissions) {
        // Only a permanent denial opens the settings dialog; an ordinary denial ends here with no
        // message.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // The settings dialog reuses request code 100.
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
