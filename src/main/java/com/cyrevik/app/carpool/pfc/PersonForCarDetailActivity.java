/*
 * Shows one posted trip, fetched by the id in the launching Intent, with its contact, route,
 * departure time, a driving route on an AMap map and a paged list of same-route recommendations.
 * onCreate reads the id and type extras, builds the views in initViews and calls loadDetail. On
 * success, loadDetail stores the coordinate strings, posts message 2 to the handler, which builds
 * the points, markers and drive search, and then starts the first recommendation page. Phone calls
 * first request CALL_PHONE under request code 100, and the grant callback picks the endpoint from
 * callMode and infoType. Every HTTP success handler copies a non-empty ACCESS-TOKEN response
 * header into AppConfig.accessToken, and most of them react to code 1001 by calling
 * DeviceTokenUtils.gettoken.
 */
package com.cyrevik.app.carpool.pfc;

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
import com.amap.api.services.core.AMapException;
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
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.RecommendAdapter;
import com.cyrevik.app.calendar.utils.CalendarUtils;
import com.cyrevik.app.carpool.cfp.CarForPersonDetailActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.domain.ClassifyItem;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.map.MyListView;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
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
 * Acts as its own click listener, AMap route-search listener and bottom-of-scroll listener, so all
 * three kinds of callback land on this instance and share its fields.
 */
public class PersonForCarDetailActivity extends BaseActivity implements View.OnClickListener, RouteSearch
        .OnRouteSearchListener, PageListScrollView.OnScrollToBottomListener {

    TextView routeContentView;

    /**
     * Set only in onDriveRouteSearched, and only when a search returns at least one path.
     */
    DriveRouteResult driveResult;

    MapView mapView;
    /**
     * Obtained lazily from mapView in initRouteSearch; it stays null until the handler has
     * processed message 2, so addMarkers and the route callback depend on that ordering.
     */
    private AMap map;
    /**
     * Built from the server's string coordinates in the handler; both points stay null until the
     * detail has loaded with all four coordinate strings non-empty.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    RouteSearch routeSearch;

    Context context;
    private ImageView backIcon;
    private String origin;

    private String destination;
    private String originName;
    private String destinationName;
    private CircleImageView avatarView;
    private TextView startNavView;
    private TextView endNavView;
    private TextView usernameView;
    private TextView tipsView;
    private TextView originView;
    private TextView destinationView;
    private TextView topView;
    private TextView contentView;

    private ImageView callButton;
    private MyListView recommendList;
    private PageListScrollView scrollView;
    private MapScroViewContainer mapContainer;
    private TextView recommendTipView;
    private TextView startTimeView;
    private JSONObject detailData;
    /**
     * Also copied into deleteId in onCreate, and used for the report, the share link and the
     * poster's phone lookup.
     */
    private String infoId;//用户发布的id
    /**
     * Kept as the server's raw strings: they are sent unchanged as request parameters and only
     * parsed to double in the handler and in startNaviGao.
     */
    private String originLng;
    private String originLat;
    private String destLng;
    private String destLat;
    /**
     * Read by getTokenYes after the permission grant: "0" means call this post's contact by
     * infoId, "1" means call a recommended item by selectedId. Each click path sets it just before
     * it requests the permission.
     */
    private String callMode = "0";
    //举报类型
    private List<ClassifyItem> reportTypes = new ArrayList<>();
    private ClassifyItem selectedReportType;
    /**
     * Starts as the Intent's "type" extra, which initViews reads. loadDetail then overwrites it
     * from the member_id comparison, and that value drives the recommendation endpoint and the
     * call routing.
     */
    private String infoType;//是否为自己发布的信息 1是 0否

    private String currentMemberId;
    private LinearLayout otherActions;
    private LinearLayout ownActions;
    /**
     * Value that searchRouteResult compares against to choose a driving search; the handler passes
     * it in.
     */
    private final int driveRouteType = 2;
    /**
     * Created once in showProgress and reused; hideProgress dismisses it only if it exists.
     */
    ProgressDialog progressDialog = null;
    /**
     * Built in loadDetail as "[人找车]" + short departure time + origin + destination; it stays null
     * if the share dialog opens before the detail arrives.
     */
    private String shareTitle;
    private String shareUrl;
    private String miniProgramPath;
    /**
     * Departure already formatted by DateUtils2.getTime, sent as the departure parameter of every
     * recommendation request.
     */
    private String departureTime;

    private int pageSize = 10;
    /**
     * Paging state for recommendations: page is incremented before each extra load, and
     * markNoMoreData resets it to 1.
     */
    private int page = 1;
    /**
     * Cleared once a returned page holds fewer than 10 items; onScrollBottomListener then stops
     * asking for more.
     */
    private boolean hasMore = true;
    /**
     * Size of the last non-empty page; it is compared with 10 to decide whether more pages exist.
     */
    private int lastPageCount = 10;
    /**
     * The same list instance is handed to RecommendAdapter, so changes here appear on screen only
     * after adapter.notifyDataSetChanged.
     */
    protected List<JSONObject> recommendItems = new ArrayList<>();
    /**
     * Tapping a recommendation publishes a new trip from this post's route, using the tapped
     * item's user_id and dptime, and then reserves it (see publishOrder). Any exception, such as a
     * bad position or missing key, is only printed.
     */
    private RecommendAdapter.ItemClickListener itemClickListener = new RecommendAdapter.ItemClickListener() {
        @Override
        public void myOnClick(int position, View v) {

            try {
                JSONObject item = recommendItems.get(position);
                String uid = item.getString("user_id");
                String dptime = item.getString("dptime");
                publishOrder(uid, dptime);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Id of the recommendation whose button was pressed last; getTokenYes uses it in call mode
     * "1", and the rl_recommend click passes it to the next detail screen.
     */
    private String selectedId;
    /**
     * Despite its type, this callback places a call: it switches to call mode "1", remembers the
     * item's id and asks for CALL_PHONE.
     */
    private RecommendAdapter.DelClickListener deleteClickListener = new RecommendAdapter.DelClickListener() {
        @Override
        public void delOnClick(int position, View v) {

            try {
                callMode = "1";
                JSONObject item = recommendItems.get(position);
                selectedId = item.getString("id");

                // callback(this) sends the outcome to the @PermissionYes(100) and
                // @PermissionNo(100) methods. The rationale dialog resumes the request on "好" and
                // cancels it on "不允许".
                AndPermission.with(PersonForCarDetailActivity.this).requestCode(100).permission(Manifest
                        .permission.CALL_PHONE).
                        callback(PersonForCarDetailActivity.this).rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale
                            request) {
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(PersonForCarDetailActivity.this).setTitle("友好提醒").setMessage("允许”拼车助手“在你使用该应用时拨打电话吗？")
                                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        request.resume();
                                    }
                                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.cancel();
                            }
                        }).show();
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Appends the array's objects in order and refreshes the adapter once at the end; an empty
     * array only triggers the refresh.
     */
    private void appendRecommendItems(JSONArray array) {

        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            recommendItems.add(obj);
        }
        adapter.notifyDataSetChanged();
    }

    RecommendAdapter adapter;
    /**
     * Handler bound to the main thread; it only handles what == 2, which loadDetail sends once the
     * coordinates are stored. Any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:
                    // Without all four coordinates no points are built, so no markers or route
                    // search happen and only a toast is shown.
                    if (StringUtils.isEmpty(originLat) || StringUtils.isEmpty(originLng) || StringUtils.isEmpty(destLat) ||
                            StringUtils.isEmpty(destLng)) {
                        ToastUtils.showShort(context, "地图加载失败");
                        return;
                    }

                    // LatLonPoint takes latitude first, then longitude.
                    startPoint = new LatLonPoint(Double.parseDouble(originLat), Double.parseDouble(originLng));
                    endPoint = new LatLonPoint(Double.parseDouble(destLat), Double.parseDouble(destLng));
                    // initRouteSearch must come first: it supplies the map that addMarkers draws
                    // on and the routeSearch that searchRouteResult queries.
                    initRouteSearch();
                    addMarkers();
                    searchRouteResult(driveRouteType, RouteSearch.DrivingDefault);
                    break;
            }

        }
    };

    /**
     * 请求拨号电话
     *
     * @param url
     * @param id
     */
    private void requestTelephone(String url, String id) {

        RequestParams params = new RequestParams();
        params.put("id", id);

        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The same token refresh runs in every response handler here: only a header named
                // exactly ACCESS-TOKEN with a non-empty value replaces the shared token.
                for (Header header1 : headers) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }
                    }
                }
                String result = new String(responseBody);

                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getIntValue("code");

                if (code == 0) {
                    String value = jsonObject.getString("data");
                    dialPhone(value);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }

    /**
     * Relies on onCreate having set context already, because the adapter is built with it.
     * infoType here is still the Intent's value, not the one loadDetail later computes.
     */
    private void initViews() {

        otherActions = (LinearLayout) findViewById(R.id.ll_1);
        ownActions = (LinearLayout) findViewById(R.id.ll_2);
        routeContentView = findViewById(R.id.route_content);
        backIcon = findViewById(R.id.iv_cell);
        callButton = findViewById(R.id.tv_call);
        callButton.setOnClickListener(this);
        avatarView = findViewById(R.id.iv_avatar);
        startNavView = findViewById(R.id.tv_startNav);
        endNavView = findViewById(R.id.tv_endNav);
        usernameView = findViewById(R.id.tv_username);
        tipsView = findViewById(R.id.tv_type);
        originView = findViewById(R.id.tv_start);
        destinationView = findViewById(R.id.tv_end);
        topView = findViewById(R.id.tv_top);
        contentView = findViewById(R.id.tv_content);
        recommendTipView = findViewById(R.id.tv_tuijian);
        startTimeView = findViewById(R.id.tv_start_time);
        startNavView.setOnClickListener(this);
        endNavView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollToBottomListener(this);
        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(scrollView);
        recommendList = (MyListView) findViewById(R.id.listview);
        recommendList.setFocusable(false);
        // The adapter gets both listeners, so item taps and its second button reach
        // itemClickListener and deleteClickListener with the row position.
        adapter = new RecommendAdapter(context, recommendItems, itemClickListener, deleteClickListener);
        recommendList.setAdapter(adapter);

        findViewById(R.id.btn_quxiao).setOnClickListener(this);
        findViewById(R.id.re_jubao).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share2).setOnClickListener(this);
        // This button goes through ThrottledClickListener, not onClick, so it skips the
        // CommonUtils.checkLogin gate that the other buttons pass through.
        findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Mode "0" makes the grant callback look up this post's own contact number by
                // infoId.
                callMode = "0";
                AndPermission.with(PersonForCarDetailActivity.this).requestCode(100).permission(Manifest
                        .permission.CALL_PHONE).callback(PersonForCarDetailActivity.this).rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale request) {
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(PersonForCarDetailActivity.this).setTitle("友好提醒").setMessage("允许”拼车助手“在你使用该应用时拨打电话吗？")
                                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        request.resume();
                                    }
                                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.cancel();
                            }
                        }).show();
                    }
                }).start();
            }
        });
        // Both branches set the same tip text; only a type other than "0", including a missing
        // extra, also hides the phone and report buttons.
        if ("0".equals(infoType)) {
            recommendTipView.setText("同线路推荐");
        } else {

            recommendTipView.setText("同线路推荐");
            findViewById(R.id.btn_phone).setVisibility(View.GONE);
            findViewById(R.id.re_jubao).setVisibility(View.GONE);
        }

    }

    /**
     * Posts a new trip that copies this post's origin, destination and names, and uses the
     * recommended user's id and time of day. On code 0 the returned id is passed straight to
     * reserveOrder, so the two requests always run in that order.
     */
    private void publishOrder(String uid, String dptime) {

        RequestParams params = new RequestParams();

        params.put("user_id", uid);
        params.put("origin", origin);
        params.put("olng", originLng);
        params.put("olat", originLat);
        params.put("destination", destination);
        params.put("dlng", destLng);
        params.put("dlat", destLat);
        String departure = "";
        // If compare_date2 returns 1 for today's date plus dptime against now, today is used; any
        // other result falls back to tomorrow's date. For example, dptime "18:00" checked in the
        // morning keeps today, while the same time checked at night moves to tomorrow.
        if (DateUtils2.compare_date2(CalendarUtils.date() + " " + dptime, DateUtils2.getNowtime()) == 1) {
            departure = CalendarUtils.date() + " " + dptime;
        } else {
            departure = DateUtils2.getTomorrowDate() + " " + dptime;
        }

        params.put("departure", departure);
        // The contact name and phone come from the signed-in user's cache (keys username and tel),
        // not from the post.
        params.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
        params.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));
        params.put("oname", originName);
        params.put("dname", destinationName);

        params.toString();

        HttpHelper.post("https://api.carpool.example/mobile/info/cfp/publish", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String result = new String(responseBody);


                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getIntValue("code");

                if (code == 0) {
                    // The id is read from data.id of the publish response and becomes the
                    // reservation target.
                    String id = jsonObject.getJSONObject("data").getString("id");
                    reserveOrder(id);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }

    /**
     * Every id handled here first requires CommonUtils.checkLogin; otherwise the login screen
     * opens and the click itself is dropped.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.checkLogin(context)) {
            switch (v.getId()) {
                case R.id.btn_quxiao://删除
                    delete();
                    break;
                case R.id.btn_share2:
                    showShareDialog();
                    break;
                case R.id.btn_share:
                    showShareDialog();
                    break;
                // Same permission flow as the phone button, in mode "0", so the call targets this
                // post by infoId.
                case R.id.tv_call:
                    callMode = "0";
                    AndPermission.with(this).requestCode(100).permission(Manifest.permission.
                            CALL_PHONE).
                            callback(PersonForCarDetailActivity.this).rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, final Rationale
                                request) {
                            com.yanzhenjie.alertdialog.AlertDialog.newBuilder(PersonForCarDetailActivity.this).setTitle("友好提醒").setMessage("允许”拼车助手“在你使用该应用时拨打电话吗？")
                                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            request.resume();
                                        }
                                    }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request.cancel();
                                }
                            }).show();
                        }
                    }).start();
                    break;
                case R.id.iv_cell:
                    finish();
                    break;
                case R.id.re_jubao://举报
                    showReportTypes();
                    break;
                // A type of "1" opens this same screen for selectedId; any other type opens the
                // other detail screen.
                case R.id.rl_recommend://推荐行程
                    if ("1".equals(infoType)) {
                        startActivity(new Intent(context, PersonForCarDetailActivity.class).putExtra("id",
                                selectedId));
                    } else {
                        startActivity(new Intent(context, CarForPersonDetailActivity.class).putExtra("id",
                                selectedId));
                    }
                    break;
                // The destination and origin buttons pass the stored coordinate strings and place
                // names, which stay null until the detail has loaded.
                case R.id.tv_endNav:
                    startNaviGao(destLat, destLng, destination);
                    break;
                case R.id.tv_startNav:
                    startNaviGao(originLat, originLng, origin);
                    break;
            }
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Builds the share payload: the title from loadDetail, fixed text and image, and a link
     * carrying infoId and the user's agent_id; the dialog is shown and then given the content.
     */
    private void showShareDialog() {
        ShareContent content = new ShareContent();
        content.setTitle(shareTitle);
        content.setText("顺风车快车出租车，随叫随到；火车机票汽车票，人人出行都需要");
        content.setImageUrl("https://api.carpool.example/icon/emergence/pfc.png");
        content.setWeixin_url("https://web.carpool.example/cabs/detail?info_id=" + infoId + "&cates=1&agent_id=" +
                UserInfoCache.getInstance(context).getUserInfo("agent_id"));
        FragmentManager fm = getSupportFragmentManager();
        SpreadShareDialog dialog = new SpreadShareDialog();
        dialog.show(fm, null);
        dialog.setData(content);
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    private void dialPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfc_detail);

        context = this;

        mapView = (MapView) findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        Intent intent = getIntent();
        infoId = intent.getStringExtra("id");
        infoType = getIntent().getStringExtra("type");
        // The delete request posts deleteId, which is always this screen's post id.
        deleteId = infoId;
        currentMemberId = UserInfoCache.getInstance(context).getUserInfo("fxid");

        initViews();
        loadDetail();


    }

    /**
     * Fetches the post by infoId, fills the views and state fields, then triggers the map through
     * the handler and the first recommendation page. A network failure shows a toast; a parse or
     * missing-field exception inside the success path is only printed.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.put("id", infoId);

        HttpHelper.get("https://api.carpool.example/mobile/info/pfc/index", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

                showToast2("获取人找车详情访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                for (Header header1 : headers) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }
                    }
                }
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {

                        // These fields feed later requests: publishOrder, loadRecommend and
                        // navigation read origin, destination, names and coordinates from here.
                        detailData = jsonObject.getJSONObject("data");
                        shareUrl = detailData.getString("share_url");
                        String headImgUrl = detailData.getString("avatar");
                        origin = detailData.getString("origin");
                        originName = detailData.getString("oname");
                        destinationName = detailData.getString("dname");
                        destination = detailData.getString("destination");
                        originLng = detailData.getString("olng");
                        originLat = detailData.getString("olat");
                        destLng = detailData.getString("dlng");
                        destLat = detailData.getString("dlat");

                        usernameView.setText(detailData.getString("contacts"));
                        tipsView.setText(detailData.getString("tips"));
                        originView.setText(detailData.getString("origin"));
                        destinationView.setText(detailData.getString("destination"));
                        // departure is formatted once for the recommendation query and again for
                        // display, both through DateUtils2.getTime.
                        departureTime = DateUtils2.getTime(detailData.getString("departure"));
                        startTimeView.setText(DateUtils2.getTime(detailData.getString("departure")));

                        AppConfig.imageLoader.displayImage(headImgUrl, avatarView);

                        String description = detailData.getString("description");

                        // An empty description hides the text view entirely, so it takes no space.
                        if (StringUtils.isEmpty(description)) {
                            contentView.setVisibility(View.GONE);
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                            contentView.setText(description);
                        }
                        // Only an exact "0" hides the top badge; any other value, including a
                        // missing one, shows it.
                        if ("0".equals(detailData.getString("top"))) {
                            topView.setVisibility(View.GONE);
                        } else {
                            topView.setVisibility(View.VISIBLE);
                        }

                        // 判断是不是自己发的信息
                        if (detailData.getString("member_id").equals(currentMemberId)) {
                            infoType = "1";
                            otherActions.setVisibility(View.GONE);
                            ownActions.setVisibility(View.VISIBLE);
                            callButton.setVisibility(View.GONE);
                        } else {
                            callButton.setVisibility(View.VISIBLE);
                            otherActions.setVisibility(View.VISIBLE);
                            ownActions.setVisibility(View.GONE);
                            infoType = "0";
                        }

                        shareTitle = "[人找车]" + DateUtils2.getTime22(detailData.getString("departure")) + " " + "从" + " " +
                                detailData.getString("origin") + " " + "到" + " " + detailData.getString("destination");
                        // Stored for sharing: a page path carrying this infoId and the current
                        // user's fxid.
                        miniProgramPath = "pages/publish/info_detial?typestr=people&id=" + infoId + "&smid=" + UserInfoCache
                                .getInstance(context).getUserInfo("fxid");

                        // Sent only after the coordinate fields are assigned; the handler runs
                        // later on the main thread and reads them from the fields.
                        handler.sendEmptyMessage(2);

                        // A type of "0" (someone else's post) queries one recommendation endpoint
                        // and "1" (own post) the other; onScrollBottomListener makes the same
                        // choice for later pages.
                        if ("0".equals(infoType)) {
                            loadRecommend("https://api.carpool.example/mobile/info/pfc/recommend");
                        } else {
                            loadRecommend("https://api.carpool.example/mobile/info/edc/recommend");
                        }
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
     * 加载推荐数据
     */
    private void loadRecommend(final String url) {

        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(originLng)) {
            params.put("olng", originLng);
            params.put("olat", originLat);
        }
        if (!StringUtils.isEmpty(destLng)) {
            params.put("dlng", destLng);
            params.put("dlat", destLat);
        }

        params.put("departure", departureTime);
        params.put("page", page);
        params.put("pagesize", "10");
        params.toString();

        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                // Ends the list's loading state on failure so a later scroll can trigger another
                // attempt.
                recommendList.loadComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header1 : headers) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }
                    }
                }
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        // Worked example: page 1 returns 7 items, so the list is replaced, 7 < 10
                        // and markNoMoreData stops paging. Page 2 returning 10 items appends them,
                        // calls loadComplete and leaves hasMore true.
                        if (list != null && list.size() != 0) {
                            lastPageCount = list.size();

                            if (page == 1) {
                                recommendItems.clear();
                                appendRecommendItems(list);

                                if (lastPageCount < 10) {
                                    markNoMoreData();
                                }
                            } else {
                                appendRecommendItems(list);

                                if (lastPageCount < 10) {
                                    markNoMoreData();
                                } else {
                                    recommendList.loadComplete();
                                }
                            }
                        } else if (page == 1) {
                            if ("0".equals(infoType)) {
                                recommendTipView.setText("暂无同线路推荐");
                            } else {
                                recommendTipView.setText("请等待司机联系");
                            }
                            recommendItems.clear();
                            adapter.notifyDataSetChanged();
                        }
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
     * Set once in onCreate from infoId.
     */
    private String deleteId;

    /**
     * Posts info_id. On code 0 it shows a toast, returns result code 100 with a "data" extra to
     * the caller and closes the screen; on failure or another code the screen stays open.
     */
    private void delete() {

        RequestParams params = new RequestParams();
        params.put("info_id", deleteId);
        HttpHelper.post("https://api.carpool.example/mobile/info/pfc/delinfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                for (Header header1 : headers) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }
                    }
                }
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        ToastUtils.showLong(context, "已取消行程");

                        Intent intent = new Intent();
                        intent.putExtra("data", "aaa");
                        setResult(100, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 举报类型
     */
    private void showReportTypes() {

        RequestParams params = new RequestParams();
        params.put("classify", "1");
        params.put("cates", "1");

        HttpHelper.get("https://api.carpool.example/mobile/info/rptypes", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                for (Header header1 : headers) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }
                    }
                }
                String result = new String(responseBody);

                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getIntValue("code");

                if (code == 0) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    String[] items = new String[data.size()];

                    for (int i = 0; i < data.size(); i++) {
                        JSONObject itemObj = data.getJSONObject(i);
                        ClassifyItem item = new ClassifyItem();
                        item.setId(itemObj.getString("id"));
                        item.setName(itemObj.getString("name"));
                        item.setClassify(itemObj.getString("classify"));
                        item.setCreate_time(itemObj.getString("create_time"));
                        items[i] = item.getName();
                        reportTypes.add(item);
                    }

                    new AlertDialog.Builder(context).setTitle("举报信息类型").setItems(items, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The index from the dialog is looked up in reportTypes, and
                            // submitReport reads the result from selectedReportType.
                            selectedReportType = reportTypes.get(which);
                            submitReport();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });

    }

    /**
     * 提交预约
     */
    private void reserveOrder(String id) {

        RequestParams params = new RequestParams();

        params.put("id", id);
        params.toString();

        HttpHelper.post("https://api.carpool.example/mobile/info/edc/destine", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                for (Header header1 : headers) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }
                    }
                }
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        showToast2("约单成功，请耐心等待");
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
     * 提交举报
     */
    private void submitReport() {

        RequestParams params = new RequestParams();

        params.put("info_id", infoId);
        params.put("cates", "1");
        params.put("type", selectedReportType.getId());

        HttpHelper.post("https://api.carpool.example/mobile/info/report", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header1 : headers) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }
                    }
                }
                String result = new String(responseBody);

                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getIntValue("code");

                if (code == 0) {
                    String data = jsonObject.getString("data");

                    showToast2(data);

                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 添加起点抵达的Markers
     */
    private void addMarkers() {

        map.addMarker(new MarkerOptions().position(CoordinateUtils.convertToLatLng(startPoint)).icon(BitmapDescriptorFactory
                .fromResource(R.drawable.start)));
        map.addMarker(new MarkerOptions().position(CoordinateUtils.convertToLatLng(endPoint)).icon
                (BitmapDescriptorFactory
                        .fromResource(R.drawable.end)));

    }

    /**
     * Runs when CALL_PHONE is refused under code 100. The settings dialog appears only if the user
     * also chose not to be asked again; a plain refusal does nothing.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权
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
     * Worked routing: mode "0" always uses the pfc telephone endpoint with infoId. Mode "1" uses
     * selectedId, with the edc endpoint when infoType is "1" (own post) and the pfc endpoint
     * otherwise.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
        if ("0".equals(callMode)) {
            requestTelephone("https://api.carpool.example/mobile/info/pfc/" + "telephone", infoId);
        } else {
            if ("1".equals(infoType)) {
                requestTelephone("https://api.carpool.example/mobile/info/edc/" + "telephone", selectedId);
            } else {
                requestTelephone("https://api.carpool.example/mobile/info/pfc/" + "telephone", selectedId);
            }
        }
    }

    /**
     * 初始化RouteSearch
     */
    private void initRouteSearch() {
        if (map == null) {
            map = mapView.getMap();
        }
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }


    /**
     * 显示进度框
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 最后一页不足10条时停止加载更多
     */
    private void markNoMoreData() {
        if (lastPageCount < 10) {
            hasMore = false;
            recommendList.loadComplete();
            page = 1;
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    /**
     * Runs on the search result: it hides the progress dialog and wipes every overlay, including
     * the markers from addMarkers, before drawing. Only the first path is used, and each failure
     * case ends in a toast.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        hideProgress();
        map.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveResult = result;
                    final DrivePath drivePath = driveResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }


                    RouteOverlay drivingRouteOverlay = new RouteOverlay(context,
                            map, drivePath,
                            driveResult.getStartPos(),
                            driveResult.getTargetPos(), null);
                    // Node markers are hidden and the line is coloured by traffic; removeFromMap
                    // runs before addToMap, then the camera zooms to fit the route.
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    // Distance is in metres and duration in seconds: 12345 m shows as 12.345km,
                    // and 1799 s becomes 29 minutes through integer division.
                    float distance = drivePath.getDistance() / 1000;
                    long duration = drivePath.getDuration() / 60;

                    routeContentView.setText("里程：" + distance + "km" + "    时间：" + "约" + duration + "分钟");

                } else {
                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                showToast2("对不起，没有搜索到相关数据！");
            }
        } else {
            // On a non-success code the raw AMap error code is shown as the toast text.
            showToast2(errorCode + "");
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Loads the next page only while hasMore is true, the list is at the bottom and no load is in
     * progress. startLoading marks the list busy at once, so further bottom events are ignored
     * until loadComplete.
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {
        if (hasMore && isBottom) {
            if (recommendList.isLoading()) {
                return;
            }
            recommendList.startLoading();
            // After a 1.5 s delay, page is incremented and the endpoint is chosen by infoType, so
            // a page-2 request follows a page 1 that returned 10 items.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page++;
                    if ("1".equals(infoType)) {
                        loadRecommend("https://api.carpool.example/mobile/info/edc/recommend");
                    } else {

                        loadRecommend("https://api.carpool.example/mobile/info/pfc/recommend");
                    }
                }
            }, 1500L);
        }
    }


    /**
     * 路径搜索，routeType为2时进行驾车路径规划，mode为驾车模式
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

        if (routeType == driveRouteType) {// 驾车路径搜索
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划
        }
    }

    /**
     * Tries three navigation apps in the fixed order of the MapNavigator checks and opens the
     * first one installed. It passes 0.0 and 0.0 with a null name as the start and the given point
     * as the target; if none is installed a toast is shown.
     */
    public void startNaviGao(String lat, String lng, String name) {
        if (MapNavigator.isGdMapInstalled()) {
            MapNavigator.openGaoDeNavi(context, 0.0, 0.0, null, Double.valueOf(lat), Double.valueOf
                    (lng), name);
        } else if (MapNavigator.isBaiduMapInstalled()) {
            MapNavigator.openBaiDuNavi(context, 0.0, 0.0, null, Double.valueOf(lat), Double.valueOf
                    (lng), name);
        } else if (MapNavigator.isTencentMapInstalled()) {
            MapNavigator.openTencentMap(context, 0.0, 0.0, null, Double.valueOf(lat), Double.valueOf
                    (lng), name);
        } else {
            showToast2("尚未安装地图");
        }
    }
}
