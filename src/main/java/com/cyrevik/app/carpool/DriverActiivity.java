package com.cyrevik.app.carpool;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.cyrevik.app.adapter.DriverStatusAdapter;
import com.cyrevik.app.adapter.NowDistanceAdapter;
import com.cyrevik.app.bean.CatesBean;
import com.cyrevik.app.carpool.bus.BusHomeActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsActivity;
import com.cyrevik.app.carpool.cfg.GdsHomeActivity;
import com.cyrevik.app.carpool.cfp.CarForPersonDetailActivity;
import com.cyrevik.app.carpool.comeon.FreeCarAddLineActivity;
import com.cyrevik.app.carpool.dialogactivity.TravelCvuActivity;
import com.cyrevik.app.carpool.driver.DriverHomeActivity;
import com.cyrevik.app.carpool.edc.CarDayPinActivity;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.freecar.FreeCarHomeActivity;
import com.cyrevik.app.carpool.freecar.NearPfcActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.carpool.service.LocationService;
import com.cyrevik.app.carpool.txi.TxiHomeActivity;
import com.cyrevik.app.carpool.vehicle.VehicleHomeActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.demo.BitmapUtils;
import com.cyrevik.app.demo.MarkerInfo;
import com.cyrevik.app.demo.TFInfo;
import com.cyrevik.app.dialog.SureEndDialog;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.MapNavigator;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.ExpandGridView;
import com.cyrevik.app.widget.MapContainer;
import com.cyrevik.app.widget.SpreadShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity listens for its own location results and its own route searches, so positions
 * arrive in onLocationChanged and driving routes in onDriveRouteSearched.
 */
public class DriverActiivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener,
        AMap.OnMarkerClickListener,
        RouteSearch.OnRouteSearchListener,
        BaseQuickAdapter.RequestLoadMoreListener
{

    /**
     * Grid of service categories; its column count is set to the number of enabled categories, so
     * all of them sit in one row.
     */
    private com.cyrevik.app.widget.ExpandGridView serviceGrid;
    /**
     * Holds the raw category JSON objects whose value is "1", in the same order as cates;
     * serviceAdapter is built over this list, so a grid position indexes both lists.
     */
    private List<JSONObject> nearbyOrders;
    /**
     * Registered in initViews and unregistered in onDestroy; a broadcast it receives can switch
     * the viewed category while the screen is open.
     */
    private DRIVERMessageReceiver messageReceiver;
    private DriverStatusAdapter serviceAdapter;
    /**
     * Holds one of "cvu", "txi", "cdd", "edc", "rbs" or "gds". Many branches call
     * currentCate.equals, so loadDriverCates has to set it (from the intent or the first category)
     * before any of them run.
     */
    private String currentCate;//当前查看的信息
    /**
     * Category whose service is running; null and "" both mean none, since every test goes through
     * StringUtils.isEmpty. It starts from the "startservername" intent extra.
     */
    private String startedServiceCate;
    /**
     * Parsed with Integer.valueOf before the push notification is cleared, so a non-numeric extra
     * throws at that point.
     */
    private String notificationId;//消息id
    private GeocodeSearch geocodeSearch;
    Marker currentMarker;

    /**
     * Overwritten by every successful location result and sent as the position for nearby, list
     * and service-start requests; both values stay 0.0 until the first result arrives.
     */
    private double currentLng;//当前经度
    private double currentLat;//当前纬度
    //地图
    private AMap aMap;
    private MapView mapView;
    /**
     * Scratch object for addTfInfos; each pass of its loop replaces it with a new TFInfo before
     * adding it to tfInfos.
     */
    TFInfo tfInfo;
    private ImageView locationButton;
    private TextView sendCarpoolText;
    /**
     * Category asked for by the launching intent or a later broadcast; loadDriverCates selects the
     * grid item whose name equals it.
     */
    private String intentCate;
    private NestedScrollView bottomSheet;
    private MapContainer mapContainer;
    /**
     * "1" until message 2 sets it to "2". In mode "1" onLocationChanged copies the position into
     * locLat and locLng. In mode "2" moveToLocation and the locate button recentre on that stored
     * position. Because the client delivers one result per start, the first successful position is
     * the one stored.
     */
    private String locateMode;
    private RelativeLayout nearPfcLayout;
    private RelativeLayout startLayout;
    private RelativeLayout stopLayout;
    private RelativeLayout carpoolLayout;
    private RelativeLayout lineLayout;
    private TextView explainText;
    private TextView startText;
    private TextView stopText;
    private TextView nearPfcText;
    /**
     * Id whose phone number fetchPhoneAndCall looks up once the call permission is granted; the
     * list tap that asks for the permission sets it first.
     */
    private String selectedInfoId;
    /**
     * Number read straight from a coach ticket item and dialled without a server lookup while
     * currentCate is "rbs".
     */
    private String rbsMobile;
    private String rbsLineId;

    /**
     * Endpoints that list the driver's current trips per category, the unstarted coach tickets of
     * a line, and the nearby goods requests shown on the map.
     */
    private final static String CURRENT_EDC ="https://cabs.carpool.example/mobile/carpool/current";
    private final static String CURRENT_CVU ="https://cabs.carpool.example/mobile/vehicle/current";
    private final static String CURRENT_TXI = "https://cabs.carpool.example/mobile/taxi/current";
    private final static String CURRENT_CDD = "https://cabs.carpool.example/mobile/driver/current";
    private final static String CURRENT_RBS = "https://cabs.carpool.example/mobile/coach/ticket/unstart";
    private final static String CURRENT_GDS = "https://cabs.carpool.example/mobile/info/gfc/nearby";
    private LinearLayout busLayout;
    private LinearLayout topLayout;
    private TextView busStartText;
    private TextView busEndText;
    /**
     * Coordinates of the selected coach line, kept as strings from lineList; message 6 parses
     * them, so a missing value makes Double.parseDouble throw there.
     */
    private String startLng;
    private String startLat;
    private String endLng;
    private String endLat;
    /**
     * Built in message 6 from the line's coordinates; searchRouteResult stops with a toast while
     * startPoint is null.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    /**
     * Created again on every message 6 pass, with this activity as its listener.
     */
    private RouteSearch routeSearch;
    private DriveRouteResult driveResult;
    private TabLayout tabLayout;
    /**
     * Starts at 3 and is replaced by the number of enabled categories in loadDriverCates; if the
     * cached categories cannot be read, it stays 3.
     */
    private int columnCount=3;
    /**
     * Page that loadPfcLists requests; a grid tap resets it to 1 and the scroll listener advances
     * it when the list end is reached.
     */
    private int page=1;

    ProgressDialog progressDialog;
    double locLat;//定位纬度
    double locLng;//定位经度
    /**
     * Shows pendingOrders and dayTotals; createOrderAdapter builds it and also assigns this field.
     */
    protected NowDistanceAdapter orderAdapter;
    /**
     * Latest position as a LatLng; message 3 places the own-position marker there, which is why
     * only onLocationChanged sends that message, after setting this field.
     */
    LatLng myLatLng;
    private Context context;
    /**
     * Created by setupLocation during the first setupMap call in onCreate, and stopped and
     * destroyed in onDestroy.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private RecyclerView recyclerView;
    private List<CatesBean> cates;
    /**
     * First backing list of orderAdapter, shared by every loader. The adapter keeps this
     * reference, so assigning a new list would leave it showing the old rows; callers clear,
     * refill and notify instead.
     */
    protected List<JSONObject> pendingOrders = new ArrayList<>();
    /**
     * Second backing list of orderAdapter, filled from the "daytotal" array of the coach ticket
     * reply.
     */
    protected List<JSONObject> dayTotals = new ArrayList<>();
    /**
     * Data for the nearby markers; addTfInfos fills it and drawMarkers turns each entry into one
     * map marker.
     */
    private List<TFInfo> tfInfos = new ArrayList<>();
    private Boolean loaded = false;
    /**
     * While true, the stop button refuses to stop the service and the scroll listener does not
     * page. loadCurrentTrip sets it from whether the current-trip list came back empty.
     */
    private Boolean hasMore = false;//是否有当前行程
    /**
     * Markers owned by this screen, added by drawMarkers and drawStartEndMarkers; clearMarkers
     * removes each one from the map and empties the list.
     */
    List<Marker> markers = new ArrayList<>();
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Zoom used whenever the camera moves; 18 until the first nearby reply, after which it holds
     * that reply's "zoom" value.
     */
    private int zoomLevel = 18;
    /**
     * Grid index that message 5 highlights; it stays 0 unless loadDriverCates finds a category
     * equal to intentCate.
     */
    private int selectedIndex = 0;
    private long refreshInterval = 60000L;
    private long refreshDelay = 1000L;
    /**
     * Coach lines from the line endpoint. Message 8 builds tab i from lineList.get(i), so a tab
     * position indexes this list directly.
     */
    protected List<JSONObject> lineList = new ArrayList<>();
    /**
     * Names of the enabled categories, which loadDriverCates saves to TypeListCache.
     */
    protected List<String> enterCates = new ArrayList<>();

    /**
     * Lets drawMarkers add a marker only once its avatar bitmap is ready. The implementation reads
     * the shared markerIcon field, which loadMarkerIcon sets just before calling back.
     */
    public static interface MarkerIconCallback {
        public void markerIconLoadingFinished(View iconView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate has to receive the saved state before the map is used. initViews runs
        // before setupMap and setListeners because it creates the adapters and the grid they use.
        // The first location result requested in setupMap arrives later, through
        // onLocationChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_activity);
        context = this;
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // Mode "1" makes the first location result the position that the locate button later
        // returns to.
        locateMode = "1";
        initViews();
        setupMap();
        setListeners();
        setScrollListener();
    }

    /**
     * 填充路线
     *
     * @param position
     */
    private void fillLine(int position) {
        // position must be a valid index into lineList. The two texts show the line's end points,
        // and the four coordinate strings feed message 6, which parses them and searches for a
        // driving route only while currentCate is "rbs".
        busStartText.setText(lineList.get(position).getString("origin"));
        busEndText.setText(lineList.get(position).getString("destination"));
        startLng = lineList.get(position).getString("olng");
        startLat = lineList.get(position).getString("olat");
        endLng = lineList.get(position).getString("dlng");
        endLat = lineList.get(position).getString("dlat");
        messageHandler.sendEmptyMessage(6);
    }

    /**
     * 添加列表项
     *
     * @param jsonArray
     */
    private void addOrders(final JSONArray jsonArray) {
        // Appends without clearing, so callers that replace the list clear pendingOrders first;
        // one notify refreshes the whole batch.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            pendingOrders.add(itemObj);
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * 添加marker
     *
     * @param jsonArray
     */
    private void addTfInfos(final JSONArray jsonArray, String cate) {
        // Each item becomes one TFInfo. Type "1" takes the id, category, start coordinates and a
        // tip built from the destination. Type "15" forces the category to "15" and uses fixed tip
        // text. Any other type only gets the avatar. Coordinates are parsed from strings, so a
        // missing value throws: the caller's catch ends the loop and the entries already added
        // stay in tfInfos without being drawn.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            tfInfo = new TFInfo();
            if ("1".equals(cate)) {
                tfInfo.setId(itemObj.getString("id"));
                tfInfo.setCate(itemObj.getString("cate"));
                tfInfo.setLon(Double.parseDouble(itemObj.getString("olng")));
                tfInfo.setLat(Double.parseDouble(itemObj.getString("olat")));
                tfInfo.setTips("去：" + itemObj.getString("destination"));
            } else if ("15".equals(cate)) {
                tfInfo.setCate("15");
                tfInfo.setId(itemObj.getString("id"));
                tfInfo.setLon(Double.parseDouble(itemObj.getString("olng")));
                tfInfo.setLat(Double.parseDouble(itemObj.getString("olat")));
                tfInfo.setTips("货找车");
            }
            tfInfo.setAvatar(itemObj.getString("avatar"));
            tfInfos.add(tfInfo);
        }
        // Redraws every marker from tfInfos, so the new batch replaces the old one as a whole.
        drawMarkers(myLatLng);
    }

    /**
     * Own-position marker; message 3 creates it once and animateMyMarker scales it in.
     */
    Marker myMarker = null;
    /**
     * Last icon rendered by loadMarkerIcon; each icon callback reads it right after it is set.
     */
    BitmapDescriptor markerIcon;

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * 绘制mark点
     *
     * @param latLng
     */
    private void drawMarkers(final LatLng latLng) {
        if (tfInfos.size() == 0 || tfInfos == null) return;
        // Removes the previous markers before adding the new batch, so repeated draws do not
        // stack.
        clearMarkers();
        for (final TFInfo info : tfInfos) {
            LatLng ll = new LatLng(info.getLat(), info.getLon());
            final MarkerOptions markerOption = new MarkerOptions();
            markerOption.setFlat(true);
            markerOption.anchor(0.5f, 0.5f);
            final String infoId = info.getId();
            markerOption.position(new LatLng(ll.latitude, ll.longitude));
            // The avatar loads asynchronously, so each marker is added in the callback after this
            // method has returned. Markers appear in the order their images finish, and an entry
            // whose image never loads gets no marker.
            loadMarkerIcon(info, new MarkerIconCallback() {
                @Override
                public void markerIconLoadingFinished(View iconView) {
                    markerOption.icon(markerIcon);
                    currentMarker = aMap.addMarker(markerOption);
                    currentMarker.setObject(new MarkerInfo(infoId, info.getTips(), info.getCate()));
                    markers.add(currentMarker);
                }
            });
            boundsBuilder.include(ll);
        }
        // Changes only the zoom and keeps the current centre, then scales in the own-position
        // marker if it exists.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        animateMyMarker();
    }

    /**
     * 生成自定义marker
     *
     * @param info
     * @param callback
     */
    private void loadMarkerIcon(final TFInfo info, final MarkerIconCallback callback) {
        // Inflated without a parent and never attached; it serves only as a template that is drawn
        // into a bitmap.
        final View iconView = LayoutInflater.from(context).inflate(R.layout.marker_bg, null);
        final CircleImageView iconBg = (CircleImageView) iconView.findViewById(R.id.marker_item_icon);
        TextView iconTips = (TextView) iconView.findViewById(R.id.tv_name);
        iconTips.setTextColor(getResources().getColor(R.color.red_color));
        iconTips.setText(info.getTips());
        try {
            // Loads the avatar as a bitmap with a 20% thumbnail first, no disk cache and centre
            // crop. When it is ready, the whole inflated view (avatar plus tip text) is drawn into
            // a bitmap and stored in markerIcon before the callback reads it. Both steps run on
            // the main thread one after the other, so each callback sees its own icon.
            Glide.with(this).load(info.getAvatar()).asBitmap().thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                                    GlideAnimation<? super Bitmap> anim) {
                            iconBg.setImageBitmap(bitmap);
                            markerIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.convertViewToBitmap(iconView));
                            callback.markerIconLoadingFinished(iconView);
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止服务并重新加载
     *
     * @param cate
     */
    private void stopServiceAndReload(String cate,int position)
    {
        // Clears the running category and the collection URL before the server answers. Only cvu,
        // txi and cdd send a finish request; other categories just reset the state. The grid is
        // told that no category is running and LocationService is stopped whatever the request's
        // outcome; the failure path in postAndReload restores the category and restarts reporting.
        startedServiceCate="";
        AppConfig.collectionUrl="";
        if (cate.equals("cvu"))
        {
            startedServiceCate="";
            postAndReload("https://cabs.carpool.example/mobile/vehicle/finish", cate,position);
        }
        else if (cate.equals("txi"))
        {
            startedServiceCate="";
            postAndReload("https://cabs.carpool.example/mobile/taxi/finish", cate,position);
        }
        else if (cate.equals("cdd"))
        {
            startedServiceCate="";
            postAndReload("https://cabs.carpool.example/mobile/driver/finish", cate,position);
        }
        serviceAdapter.setSeclectionname(startedServiceCate);
        serviceAdapter.notifyDataSetChanged();
        Intent intent = new Intent(DriverActiivity.this, LocationService.class);
        stopService(intent);
    }

    /**
     * 分享行程
     * @param name
     * @param id
     */
    private void shareTrip(String name,String id) {
        // Builds the share content from the given title, a fixed text and image, and a web link
        // that carries the info id; the dialog is shown first and setData then hands it the
        // content.
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(name);
        shareContent.setText("顺风车快车出租车，随叫随到；火车机票汽车票，人人出行都需要");
        shareContent.setImageUrl("https://cabs.carpool.example/icon/emergence/pfc.png");
        shareContent.setWeixin_url("https://ncweb.carpool.example/cabs/detail?info_id="+id+"&cates=1");
        FragmentManager spfm = getSupportFragmentManager();
        SpreadShareDialog sspd = new SpreadShareDialog();
        sspd.show(spfm,null);
        sspd.setData(shareContent);
    }

    /**
     * 发送请求，加载数据
     */
    private void postAndReload(String url, final String cate,final int position) {

        // Posts with no parameters. On an HTTP failure the category being stopped is marked as
        // running again, the grid marks it and startCollection restarts location reporting, which
        // undoes what stopServiceAndReload cleared.
        RequestParams params = new RequestParams();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                startedServiceCate=cate;
                serviceAdapter.setSeclectionname(startedServiceCate);
                serviceAdapter.notifyDataSetChanged();
                startCollection();
                showToast2("停止服务失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Keeps the newest non-empty ACCESS-TOKEN response header in
                // AppConfig.accessToken. The name match is exact and case-sensitive, and every
                // response handler in this class repeats this loop.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    // Code 0 switches to the start panel and marks no service as running. Code
                    // 1001 calls DeviceTokenUtils.gettoken and code 1004 shows the server's
                    // message. Other codes change nothing.
                    if (code == 0) {
                        stopLayout.setVisibility(View.GONE);
                        startLayout.setVisibility(View.VISIBLE);
                        startedServiceCate=null;
                        if (currentCate.equals("cvu"))
                        {
                            showToast2("已停止快车服务");
                        }
                        else if (currentCate.equals("txi"))
                        {
                            showToast2("已停止出租车服务");
                        }
                        else if (currentCate.equals("cdd"))
                        {
                            showToast2("已停止代驾服务");
                        }
                        if (!StringUtils.isEmpty(cate))
                        {
                            // The stop button passes 20, which keeps currentCate; any other value
                            // selects the category at that grid position before the reload.
                            // Example: stopping while viewing "txi" passes 20, so currentCate
                            // stays "txi", the camera returns to the stored position and the
                            // nearby passenger markers are requested again.
                            if (position!=20)
                                currentCate=cates.get(position).getName();
                            pendingOrders.clear();
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                            moveToLocation();
                            loadByCate(currentCate);
                        }
                        else
                        {
                            pendingOrders.clear();
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                    else if (code==1004)
                    {
                        showToast2(jo.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 导航
     */
    private void navigateTo(String url, String infoId, final String type) {
        // Fetches the trip detail by id. Type "1" navigates to the origin and any other type to
        // the destination; the latitude is passed before the longitude to match the parameter
        // order of startNaviGao.
        RequestParams params = new RequestParams();
        params.put("id", infoId);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showToast2("获取信息失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                String result = new String(responseBody);
                try {
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObj = jo.getJSONObject("data");
                        String olng = dataObj.getString("olng");
                        String olat = dataObj.getString("olat");
                        String dlng = dataObj.getString("dlng");
                        String dlat = dataObj.getString("dlat");
                        if ("1".equals(type))
                            startNaviGao(olat, olng, dataObj.getString("origin"));
                        else startNaviGao(dlat, dlng, dataObj.getString("destination"));
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置事件
     */
    private void setListeners() {
        //服务类型点击事件
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject cateObj = nearbyOrders.get(position);
                // cates and nearbyOrders are filled together in loadDriverCates, so the tapped
                // position indexes both.
                String name = cates.get(position).getName();
                // tfInfos is cleared first, so moveToLocation only moves the camera here:
                // drawMarkers returns at once on an empty list. Message 7 then wipes the map and
                // message 4 reloads the new category; both are handled after this listener
                // returns.
                tfInfos.clear();
                moveToLocation();
                page = 1;
                messageHandler.sendEmptyMessage(7);
                // Every branch selects the tapped item, clears the list, sets currentCate and
                // sends message 4. They differ only when a service is running and neither the
                // viewed nor the tapped category is edc, rbs or gds: then the stop panel shows if
                // the tapped category is the running one, and the start panel otherwise.
                if (StringUtils.isEmpty(startedServiceCate))
                {
                    serviceAdapter.setSeclection(position);
                    serviceAdapter.notifyDataSetChanged();
                    orderAdapter.notifyDataSetChanged();
                    orderAdapter.loadMoreEnd(false);
                    currentCate = cates.get(position).getName();
                    pendingOrders.clear();
                    messageHandler.sendEmptyMessage(4);
                }
                else if (!currentCate.equals("edc") && !currentCate.equals("rbs") && !currentCate.equals("gds"))
                {
                    if (!name.equals("edc") && !name.equals("rbs") && !name.equals("gds"))
                    {
                        if (name.equals(startedServiceCate))
                        {
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.VISIBLE);
                            serviceAdapter.setSeclection(position);
                            serviceAdapter.notifyDataSetChanged();
                            orderAdapter.notifyDataSetChanged();
                            orderAdapter.loadMoreEnd(false);
                            pendingOrders.clear();
                            currentCate = name;
                            messageHandler.sendEmptyMessage(4);
                        }
                        else
                        {
                            startLayout.setVisibility(View.VISIBLE);
                            stopLayout.setVisibility(View.GONE);
                            serviceAdapter.setSeclection(position);
                            serviceAdapter.notifyDataSetChanged();
                            orderAdapter.notifyDataSetChanged();
                            orderAdapter.loadMoreEnd(false);
                            pendingOrders.clear();
                            currentCate = name;
                            messageHandler.sendEmptyMessage(4);
                        }
                    }
                    else
                    {
                        serviceAdapter.setSeclection(position);
                        serviceAdapter.notifyDataSetChanged();
                        orderAdapter.notifyDataSetChanged();
                        orderAdapter.loadMoreEnd(false);
                        pendingOrders.clear();
                        currentCate = name;
                        messageHandler.sendEmptyMessage(4);
                    }
                }
                else
                {
                    serviceAdapter.setSeclection(position);
                    serviceAdapter.notifyDataSetChanged();
                    orderAdapter.notifyDataSetChanged();
                    orderAdapter.loadMoreEnd(false);
                    pendingOrders.clear();
                    currentCate = name;
                    messageHandler.sendEmptyMessage(4);
                }
            }
        });
        //列表项内按钮点击事件
        orderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every child button needs the cached login flag; without it, a tap only opens
                // LoginActivity.
                if (UserInfoCache.getInstance(context).getBooleanValue("login"))
                {
                    switch (view.getId())
                    {
                        case R.id.tv_order:
                            try {
                                // The item's status string, "0" or "1", is passed to
                                // handleOrderAction as the action, together with the item's
                                // info_id.
                                JSONObject itemObj = (JSONObject) adapter.getData().get(position);
                                String status = itemObj.getString("status");
                                if (status.equals("1"))
                                    handleOrderAction(status, itemObj.getString("info_id"));
                                else
                                    handleOrderAction(status, itemObj.getString("info_id"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case R.id.btn_phone:
                            try {
                                JSONObject itemObj = (JSONObject) adapter.getData().get(position);
                                // This button reads "info_id", while the iv_pfccall and iv_call
                                // buttons read "id". The value becomes selectedInfoId for the
                                // phone lookup after the permission is granted.
                                selectedInfoId = itemObj.getString("info_id");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Request code 100 links the outcome to getTokenYes and getTokenNo,
                            // which carry @PermissionYes(100) and @PermissionNo(100), and
                            // callback(this) makes AndPermission look for them on this activity.
                            // The rationale dialog resumes or cancels the pending request.
                            AndPermission.with(DriverActiivity.this).requestCode(100).permission("android.permission.CALL_PHONE")
                                    .callback(DriverActiivity.this).rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                    AlertDialog.newBuilder(context)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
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
                        case R.id.tv_share:
                            try {
                                JSONObject itemObj = (JSONObject) adapter.getData().get(position);
                                String id = itemObj.getString("id");
                                // The title joins the formatted departure time, the origin and the
                                // destination; the item's "id" becomes the info id in the share
                                // link.
                                String title = "[人找车] " + DateUtils2.getTime22(itemObj.getString("departure"))
                                        + " 从 " + itemObj.getString("origin") + " 到 "
                                        + itemObj.getString("destination");
                                shareTrip(title, id);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case R.id.iv_pfccall:
                            try {
                                JSONObject itemObj = (JSONObject) adapter.getData().get(position);
                                selectedInfoId = itemObj.getString("id");
                                AndPermission.with(DriverActiivity.this).requestCode(100)
                                        .permission("android.permission.CALL_PHONE").callback(DriverActiivity.this)
                                        .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                        AlertDialog.newBuilder(DriverActiivity.this)
                                                .setTitle("友好提醒")
                                                .setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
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
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case R.id.btn_ngstart:
                        {
                            // Chooses the detail endpoint by currentCate and navigates to the
                            // trip's origin; rbs and gds make no request.
                            String infoId = ((JSONObject) adapter.getData().get(position)).getString("info_id");
                            if (currentCate.equals("edc"))
                                navigateTo("https://cabs.carpool.example/mobile/info/cfp/index", infoId, "1");
                            else if (currentCate.equals("txi"))
                                navigateTo("https://cabs.carpool.example/mobile/info/txi/index", infoId, "1");
                            else if (currentCate.equals("cvu"))
                                navigateTo("https://cabs.carpool.example/mobile/info/cvu/index", infoId, "1");
                            else if (currentCate.equals("cdd"))
                                navigateTo("https://cabs.carpool.example/mobile/info/cdd/index", infoId, "1");
                            break;
                        }
                        case R.id.btn_ngend:
                        {
                            // Same lookup as the start button, but type "2" sends the navigation
                            // to the destination.
                            String infoId = ((JSONObject) adapter.getData().get(position)).getString("info_id");
                            if (currentCate.equals("edc"))
                                navigateTo("https://cabs.carpool.example/mobile/info/cfp/index", infoId, "2");
                            else if (currentCate.equals("txi"))
                                navigateTo("https://cabs.carpool.example/mobile/info/txi/index", infoId, "2");
                            else if (currentCate.equals("cvu"))
                                navigateTo("https://cabs.carpool.example/mobile/info/cvu/index", infoId, "2");
                            else if (currentCate.equals("cdd"))
                                navigateTo("https://cabs.carpool.example/mobile/info/cdd/index", infoId, "2");
                            break;
                        }
                        case R.id.iv_call:
                            try {
                                JSONObject itemObj = (JSONObject) adapter.getData().get(position);
                                selectedInfoId = itemObj.getString("id");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            AndPermission.with(DriverActiivity.this).requestCode(100).permission("android.permission.CALL_PHONE")
                                    .callback(DriverActiivity.this).rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                    AlertDialog.newBuilder(context)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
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
                        case R.id.iv_rbscall:
                            try {
                                JSONObject itemObj = (JSONObject) adapter.getData().get(position);
                                // Coach items carry the number itself, so getTokenYes dials it
                                // directly for "rbs".
                                rbsMobile = itemObj.getString("mobile");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            AndPermission.with(DriverActiivity.this).requestCode(100).permission("android.permission.CALL_PHONE")
                                    .callback(DriverActiivity.this).rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                    AlertDialog.newBuilder(context)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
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
                        default:
                            break;
                    }
                }
                else
                {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
    }

    private void addDayTotals(final JSONArray jsonArray) {
        // Appends every daytotal entry, then refreshes the same adapter that shows pendingOrders.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            dayTotals.add(itemObj);
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * 加载附近的信息
     *
     * @param url
     */
    private void loadNearby(String url, final String type) {
        RequestParams params = new RequestParams();
        // Types "3", "9", "1" and "15" send the position as olng/olat and any other type as
        // lng/lat; the callers here pass only "1" and "15".
        if (type.equals("3") || type.equals("9") || type.equals("1") || type.equals("15")) {
            params.put("olng", currentLng);
            params.put("olat", currentLat);
        } else {
            params.put("lng", currentLng);
            params.put("lat", currentLat);
        }
        params.toString();
        // A failed request is ignored, so the markers from the previous load stay on the map.
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObj = jo.getJSONObject("data");
                        JSONArray jsonArray = dataObj.getJSONArray("list");

                        // zoom is read before the list is checked, so a missing or non-numeric
                        // value throws, the catch swallows it and the markers stay as they were.
                        // An empty list clears the markers and only zooms; a non-empty one
                        // replaces tfInfos and redraws.
                        zoomLevel = Integer.valueOf((dataObj.getString("zoom")));
                        if (jsonArray == null || jsonArray.size() == 0) {
                            tfInfos.clear();
                            clearMarkers();
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                        } else {
                            tfInfos.clear();
                            addTfInfos(jsonArray, type);//添加marker并绑定事件
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Starts the coach line fetch early, so message 8 can build the tabs before the "rbs"
        // category is opened.
        loadMyLines();
        messageReceiver = new DRIVERMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // On API 33 and later the receiver is registered as not exported. On older versions a
        // permission string is passed, so only senders that hold it can deliver the broadcast.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
        // 注册接收极光推送广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, intentFilter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        Intent intent = getIntent();
        // The extras are read under the keys spelled here, "notifactionId", "cate" and
        // "startservername", which the sender must use as well.
        notificationId = intent.getStringExtra("notifactionId");
        if (!StringUtils.isEmpty(notificationId)) {
            JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));//关闭消息
        }
        intentCate = intent.getStringExtra("cate");
        startedServiceCate=intent.getStringExtra("startservername");
        // Must run before serviceAdapter is created below, because it creates the nearbyOrders
        // list that the adapter keeps. Its message 5 is queued and handled only after onCreate
        // returns, when serviceAdapter exists.
        loadDriverCates();//获取车主的服务类型

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.re_driverhome).setOnClickListener(this);
        findViewById(R.id.re_passenger).setOnClickListener(this);
        findViewById(R.id.tv_sendcfp).setOnClickListener(this);

        startLayout=(RelativeLayout)findViewById(R.id.rl_start);
        stopLayout=(RelativeLayout)findViewById(R.id.rl_stop);
        nearPfcLayout=(RelativeLayout)findViewById(R.id.rl_nearpfc);
        carpoolLayout=(RelativeLayout)findViewById(R.id.rl_cfp);
        lineLayout=(RelativeLayout)findViewById(R.id.rl_line);
        explainText=(TextView)findViewById(R.id.tv_explain);
        startText=(TextView)findViewById(R.id.tv_start);
        stopText=(TextView)findViewById(R.id.tv_stop);
        sendCarpoolText=(TextView)findViewById(R.id.tv_sendcfp);
        nearPfcText=(TextView)findViewById(R.id.tv_nearpfc);

        lineLayout.setOnClickListener(this);
        startText.setOnClickListener(this);
        stopText.setOnClickListener(this);
        nearPfcLayout.setOnClickListener(this);
        // With no category from the intent the stop panel starts hidden; messages 1 and 4 set the
        // panels again later.
        if (StringUtils.isEmpty(intentCate))
            stopLayout.setVisibility(View.GONE);
        bottomSheet = (NestedScrollView)findViewById(R.id.bottom_sheet);
        mapContainer = (MapContainer)findViewById(R.id.map_container);
        mapContainer.setScrollView(bottomSheet);
        locationButton = (ImageView) findViewById(R.id.iv_backloction);
        locationButton.setOnClickListener(this);

        geocodeSearch = new GeocodeSearch(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
        // Created here over pendingOrders and dayTotals; setListeners attaches its click handler
        // later, so the adapter must exist before onCreate calls setListeners.
        orderAdapter = createOrderAdapter();
        orderAdapter.setOnLoadMoreListener(this, recyclerView);
        orderAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        orderAdapter.setEnableLoadMore(true);
        recyclerView.setAdapter(orderAdapter);

        //客车
        busStartText=(TextView)findViewById(R.id.tvbus_start);
        busEndText=(TextView)findViewById(R.id.tvbus_end);
        busLayout = (LinearLayout)findViewById(R.id.ll_bus);
        topLayout = (LinearLayout)findViewById(R.id.ll_top);
        tabLayout = (TabLayout)findViewById(R.id.tablayout) ;
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab change clears the map. For "rbs" the tab position indexes lineList, so
                // that line's tickets are loaded and its route is drawn.
                messageHandler.sendEmptyMessage(7);
                //查询车票
                if ("rbs".equals(currentCate))
                {
                    loadTrainTickets(CURRENT_RBS, lineList.get(tab.getPosition()).getString("id"));
                    fillLine(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //servicetype
        serviceAdapter = new DriverStatusAdapter(context, nearbyOrders);

        serviceGrid = (com.cyrevik.app.widget.ExpandGridView)findViewById(R.id.hgridview);
        serviceGrid.setAdapter(serviceAdapter);
        // Example: three enabled categories give columnCount 3 and one row of three cells.
        serviceGrid.setNumColumns(columnCount);
    }

    /**
     * 加载当前行程
     *
     * @param url
     */
    private void loadCurrentTrip(String url) {
        // Resets infoType to "", so getTokenYes uses the cfp telephone endpoint for edc, cvu and
        // txi until loadPfcLists sets "pfc". It asks for page 1 with up to 100 entries, so the
        // whole current-trip list arrives in one reply.
        AppConfig.infoType = "";
        RequestParams params = new RequestParams();
        params.put("page", 1);
        params.put("pagesize", 100);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        pendingOrders.clear();
                        JSONObject dataObj = jo.getJSONObject("data");
                        JSONArray jsonArray = dataObj.getJSONArray("list");

                        // An empty list clears hasMore. For the edc, cvu and txi endpoints the
                        // screen then falls back to the paged nearby passenger list, while cdd
                        // just shows the empty list. A non-empty list sets hasMore and turns off
                        // load-more, so the trips are not paged. A failed request leaves hasMore
                        // as it was.
                        if (jsonArray == null || jsonArray.size() == 0) {
                            hasMore = false;
                            if ("https://cabs.carpool.example/mobile/carpool/current".equals(url)||"https://cabs.carpool.example/mobile/vehicle/current".equals(url)
                                    ||"https://cabs.carpool.example/mobile/taxi/current".equals(url)) {
                                loadPfcLists();
                            } else orderAdapter.notifyDataSetChanged();
                        } else {
                            addOrders(jsonArray);
                            orderAdapter.setEnableLoadMore(false);
                            hasMore = true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取客车车票
     *
     * @param url
     */
    private void loadTrainTickets(String url, String train_number) {
        // The selected line's id is sent as train_number. Both lists are cleared before refilling,
        // and an empty array just refreshes the now empty list.
        RequestParams params = new RequestParams();
        params.put("train_number", train_number);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        pendingOrders.clear();
                        dayTotals.clear();
                        JSONObject dataObj = jo.getJSONObject("data");
                        JSONArray jsonArray = dataObj.getJSONArray("list");
                        JSONArray daytotalArray = dataObj.getJSONArray("daytotal");

                        if (jsonArray == null || jsonArray.size() == 0) {
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            addOrders(jsonArray);
                        }
                        if (daytotalArray == null || daytotalArray.size() == 0) {
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            addDayTotals(daytotalArray);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化地图
     */
    private void setupMap() {
        // The map and the location client are set up only once; later calls only register the
        // marker listener again.
        if (aMap == null) {
            aMap = mapView.getMap();

            aMap.getUiSettings().setZoomControlsEnabled(false);

            setupLocation();
        }
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // Only markers that carry a MarkerInfo, the nearby markers from drawMarkers,
                // react, and their category decides which detail screen opens with the marker id.
                // The class match is exact, so the start, end and own-position markers, which
                // carry no object, are ignored. Returning false lets the map run its default
                // handling as well.
                if (marker.getObject() != null && marker.getObject().getClass().equals(MarkerInfo.class))
                {
                    MarkerInfo markerInfo = (MarkerInfo)marker.getObject();
                    String cate = markerInfo.getCate();
                    if ("1".equals(cate))
                    {
                        startActivity(new Intent(context, PersonForCarDetailActivity.class).putExtra("id", markerInfo.getMarkerId()));
                    }
                    else if ("2".equals(cate))
                    {
                        startActivity(new Intent(context, CarForPersonDetailActivity.class).putExtra("id", markerInfo.getMarkerId()));
                    }
                    else if ("3".equals(cate))
                    {
                        startActivity(new Intent(context, EveryDayDetailActivity.class).putExtra("id", markerInfo.getMarkerId()));
                    }
                    else if ("15".equals(cate))
                    {
                        startActivity(new Intent(context, GoodsForCarDetail.class).putExtra("id", markerInfo.getMarkerId()));
                    }

                }
                return false;
            }
        });
    }

    /**
     * 按类别查看信息
     *
     * @param mode 当前模式
     */
    private void loadByCate(final String mode) {
        // Sets AppConfig.serviceType and loads nearby markers. cvu, txi and edc share the
        // passenger endpoint with type "1", gds uses the goods endpoint with "15", and rbs and cdd
        // load no markers. An unknown mode does nothing.
        if ("cvu".equals(mode)) {//快车
            AppConfig.serviceType = "cvu";
            loadNearby("https://cabs.carpool.example/mobile/info/pfc/nearby", "1");
        } else if ("txi".equals(mode)) {//出租车
            AppConfig.serviceType = "txi";
            loadNearby("https://cabs.carpool.example/mobile/info/pfc/nearby", "1");
        } else if ("edc".equals(mode)) {//顺风车
            AppConfig.serviceType = "edc";
            loadNearby("https://cabs.carpool.example/mobile/info/pfc/nearby", "1");
        }
        else if ("rbs".equals(mode)) {//客车

            AppConfig.serviceType = "rbs";

        }
        else if ("cdd".equals(mode)) {//代驾

            AppConfig.serviceType = "cdd";
        }
        else if ("gds".equals(mode)) {//附近货车
            AppConfig.serviceType = "gds";
            loadNearby(CURRENT_GDS, "15");
        }

    }


    /**
     * Created on the main thread, so every message is handled there in the order it was sent;
     * network callbacks and the receiver post here to change the screen. Message 1 lays out the
     * panels and loads the list for currentCate, 2 loads nearby markers, 3 draws them, 4 refreshes
     * the whole category, 5 marks the grid, 6 draws the coach route, 7 clears the map and 8
     * rebuilds the line tabs.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //按服务类型刷新界面
                    serviceGrid.setNumColumns(columnCount);
                    orderAdapter.loadMoreEnd(false);
                    // With a service running, startCollection first starts location reporting for
                    // it again; for cvu, txi and cdd the stop panel shows only if the viewed
                    // category is the running one. Unlike message 4, this message loads no
                    // markers, and for gds it loads no list.
                    if (!StringUtils.isEmpty(startedServiceCate))
                    {
                        startCollection();
                        if ("cvu".equals(currentCate))
                        {
                            if (currentCate.equals(startedServiceCate))
                            {
                                startLayout.setVisibility(View.GONE);
                                stopLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                startLayout.setVisibility(View.VISIBLE);
                                stopLayout.setVisibility(View.GONE);
                            }

                            loadCurrentTrip(CURRENT_CVU);
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            nearPfcLayout.setVisibility(View.VISIBLE);
                            lineLayout.setVisibility(View.GONE);
                            explainText.setText("快车行程");
                            sendCarpoolText.setText("发布车找人");
                            nearPfcText.setText("附近人找车");
                        }
                        else if ("txi".equals(currentCate))
                        {

                            if (currentCate.equals(startedServiceCate))
                            {
                                startLayout.setVisibility(View.GONE);
                                stopLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                startLayout.setVisibility(View.VISIBLE);
                                stopLayout.setVisibility(View.GONE);
                            }
                            loadCurrentTrip(CURRENT_TXI);
                            explainText.setText("出租车行程");
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            nearPfcLayout.setVisibility(View.VISIBLE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            lineLayout.setVisibility(View.GONE);
                            sendCarpoolText.setText("发布车找人");
                        }
                        else if ("cdd".equals(currentCate))
                        {
                            if (currentCate.equals(startedServiceCate))
                            {
                                startLayout.setVisibility(View.GONE);
                                stopLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                startLayout.setVisibility(View.VISIBLE);
                                stopLayout.setVisibility(View.GONE);
                            }
                            loadCurrentTrip(CURRENT_CDD);
                            explainText.setText("代驾行程");
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            nearPfcLayout.setVisibility(View.GONE);
                            carpoolLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                        }
                        else if ("gds".equals(currentCate))
                        {
                            explainText.setText("附近货找车");
                            busLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            nearPfcLayout.setVisibility(View.GONE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.GONE);
                            sendCarpoolText.setText("发布车找货");
                        }
                        else if ("rbs".equals(currentCate))
                        {
                            explainText.setText("乘客购票记录");
                            busLayout.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.GONE);
                            nearPfcLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                            loadLinesAndSelect();
                        }
                        else if ("edc".equals(currentCate))
                        {
                            explainText.setText("顺风车行程");
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.GONE);
                            nearPfcLayout.setVisibility(View.VISIBLE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            lineLayout.setVisibility(View.VISIBLE);
                            nearPfcText.setText("附近人找车");
                            sendCarpoolText.setText("发布行程");
                            loadCurrentTrip(CURRENT_EDC);
                        }
                    }
                    else
                    {
                        // With no service running, cvu, txi and cdd always show the start panel
                        // and hide the stop panel, and rbs also hides the start, stop and carpool
                        // panels.
                        if ("cvu".equals(currentCate))
                        {
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            startLayout.setVisibility(View.VISIBLE);
                            stopLayout.setVisibility(View.GONE);
                            nearPfcLayout.setVisibility(View.VISIBLE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            lineLayout.setVisibility(View.GONE);
                            sendCarpoolText.setText("发布车找人");
                            nearPfcText.setText("附近人找车");
                            explainText.setText("快车行程");
                            loadCurrentTrip(CURRENT_CVU);
                        }
                        else if ("txi".equals(currentCate))
                        {
                            explainText.setText("出租车行程");
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            startLayout.setVisibility(View.VISIBLE);
                            stopLayout.setVisibility(View.GONE);
                            nearPfcLayout.setVisibility(View.VISIBLE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            lineLayout.setVisibility(View.GONE);
                            sendCarpoolText.setText("发布车找人");
                        }
                        else if ("cdd".equals(currentCate))
                        {
                            explainText.setText("代驾行程");
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            nearPfcLayout.setVisibility(View.GONE);
                            carpoolLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.GONE);
                            startLayout.setVisibility(View.VISIBLE);
                        }
                        else if ("gds".equals(currentCate))
                        {
                            explainText.setText("附近货找车");
                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                            nearPfcLayout.setVisibility(View.GONE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            sendCarpoolText.setText("发布车找货");
                        }
                        else if ("rbs".equals(currentCate))
                        {
                            explainText.setText("乘客购票记录");
                            busLayout.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.GONE);
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                            carpoolLayout.setVisibility(View.GONE);
                            nearPfcLayout.setVisibility(View.GONE);
                            loadLinesAndSelect();
                        }
                        else if ("edc".equals(currentCate))
                        {

                            busLayout.setVisibility(View.GONE);
                            topLayout.setVisibility(View.VISIBLE);
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.GONE);
                            nearPfcLayout.setVisibility(View.VISIBLE);
                            carpoolLayout.setVisibility(View.VISIBLE);
                            lineLayout.setVisibility(View.VISIBLE);
                            nearPfcText.setText("附近人找车");
                            sendCarpoolText.setText("发布行程");
                            explainText.setText("顺风车行程");
                            loadCurrentTrip(CURRENT_EDC);
                        }
                    }

                    break;
                case 2://加载当前类别的附近信息
                    locateMode = "2";//2当前位置，1定位
                    // Mode "2" is set before loading, so later recentring uses the stored first
                    // position and onLocationChanged no longer overwrites locLat and locLng.
                    loadByCate(currentCate);
                    break;
                case 3://添加mark
                    // Runs before loadNearby's reply arrives, so it draws whatever tfInfos already
                    // holds; the fresh markers come later through addTfInfos. On the first
                    // location result tfInfos is still empty, so drawMarkers returns at once and
                    // only the own-position marker is added, with a default icon.
                    drawMarkers(myLatLng);
                    if (myMarker == null) {
                        MarkerOptions markerOption = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.defaultMarker(0))
                                .position(myLatLng);
                        myMarker = aMap.addMarker(markerOption);
                    }
                    break;
                case 4://刷新当前界面
                    // Reloads markers and list for the category together; unlike message 1 it does
                    // not restart location reporting. gds loads its markers and the goods list,
                    // rbs reloads the lines and tickets, and cdd loads only the trip list.
                    if ("cvu".equals(currentCate))
                    {
                        AppConfig.serviceType="cvu";
                        loadNearby("https://cabs.carpool.example/mobile/info/pfc/nearby", "1");
                        loadCurrentTrip(CURRENT_CVU);
                        explainText.setText("快车行程");
                        busLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.VISIBLE);
                        if (currentCate.equals(startedServiceCate))
                        {
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            startLayout.setVisibility(View.VISIBLE);
                            stopLayout.setVisibility(View.GONE);
                        }
                        carpoolLayout.setVisibility(View.VISIBLE);
                        nearPfcLayout.setVisibility(View.VISIBLE);
                        lineLayout.setVisibility(View.GONE);
                        sendCarpoolText.setText("发布车找人");
                        nearPfcText.setText("附近人找车");

                    }
                    else if ("txi".equals(currentCate))
                    {
                        AppConfig.serviceType="txi";
                        loadNearby("https://cabs.carpool.example/mobile/info/pfc/nearby", "1");
                        loadCurrentTrip(CURRENT_TXI);
                        explainText.setText("出租车行程");
                        busLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.VISIBLE);
                        if (currentCate.equals(startedServiceCate))
                        {
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            startLayout.setVisibility(View.VISIBLE);
                            stopLayout.setVisibility(View.GONE);
                        }
                        carpoolLayout.setVisibility(View.VISIBLE);
                        nearPfcLayout.setVisibility(View.VISIBLE);
                        lineLayout.setVisibility(View.GONE);
                        sendCarpoolText.setText("发布车找人");
                    }
                    else if ("edc".equals(currentCate))
                    {
                        AppConfig.serviceType="edc";
                        loadNearby("https://cabs.carpool.example/mobile/info/pfc/nearby", "1");
                        loadCurrentTrip(CURRENT_EDC);
                        explainText.setText("顺风车行程");
                        busLayout.setVisibility(View.GONE);
                        startLayout.setVisibility(View.GONE);
                        stopLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.VISIBLE);
                        nearPfcLayout.setVisibility(View.VISIBLE);
                        lineLayout.setVisibility(View.VISIBLE);
                        carpoolLayout.setVisibility(View.VISIBLE);
                        nearPfcText.setText("附近人找车");
                        sendCarpoolText.setText("发布行程");
                    }
                    else if ("rbs".equals(currentCate))
                    {
                        AppConfig.serviceType="rbs";
                        explainText.setText("乘客购票记录");
                        busLayout.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.GONE);
                        startLayout.setVisibility(View.GONE);
                        stopLayout.setVisibility(View.GONE);
                        lineLayout.setVisibility(View.GONE);
                        carpoolLayout.setVisibility(View.GONE);
                        nearPfcLayout.setVisibility(View.GONE);
                        loadLinesAndSelect();
                    }
                    else if ("cdd".equals(currentCate))
                    {
                        AppConfig.serviceType="cdd";
                        loadCurrentTrip(CURRENT_CDD);
                        explainText.setText("代驾行程");
                        busLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.VISIBLE);
                        if (currentCate.equals(startedServiceCate))
                        {
                            startLayout.setVisibility(View.GONE);
                            stopLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            startLayout.setVisibility(View.VISIBLE);
                            stopLayout.setVisibility(View.GONE);
                        }
                        carpoolLayout.setVisibility(View.GONE);
                        nearPfcLayout.setVisibility(View.GONE);
                        lineLayout.setVisibility(View.GONE);
                    }
                    else if ("gds".equals(currentCate))
                    {
                        AppConfig.serviceType = "gds";
                        loadNearby(CURRENT_GDS, "15");
                        loadGoodsLists();
                        explainText.setText("附近货找车");
                        busLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.VISIBLE);
                        startLayout.setVisibility(View.GONE);
                        stopLayout.setVisibility(View.GONE);
                        lineLayout.setVisibility(View.GONE);
                        carpoolLayout.setVisibility(View.VISIBLE);
                        nearPfcLayout.setVisibility(View.GONE);
                        sendCarpoolText.setText("发布车找货");
                    }
                    break;
                case 5:
                    // Highlights the selected category and, when a service is running, also marks
                    // that service's category.
                    serviceAdapter.setSeclection(selectedIndex);
                    if (!StringUtils.isEmpty(startedServiceCate))
                        serviceAdapter.setSeclectionname(startedServiceCate);
                    serviceAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    if (currentCate.equals("rbs"))
                    {
                        // LatLonPoint takes the latitude first. A new RouteSearch is made on every
                        // pass, the start and end markers are drawn, and route type 2 asks for a
                        // driving route whose result arrives in onDriveRouteSearched.
                        startPoint = new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng));
                        endPoint = new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng));
                        initRouteSearch();
                        drawStartEndMarkers();
                        searchRouteResult(2, RouteSearch.DrivingDefault);// 开始搜索路径规划方案
                    }

                    break;
                case 7:
                    // aMap.clear removes every overlay from the map; clearMarkers then empties the
                    // markers list so that it matches.
                    aMap.getMapScreenMarkers().clear();
                    aMap.clear();
                    clearMarkers();
                    break;
                case 8:
                    // Adds one tab per line, in lineList order and labelled with its departure
                    // time, so tab position i maps to lineList.get(i).
                    tabLayout.removeAllTabs();
                    for (int i = 0; i < lineList.size(); i++) {
                        tabLayout.addTab(tabLayout.newTab().setText(lineList.get(i).getString("dptime") + "班次"), i);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 读取车主的服务类型
     */
    private void loadDriverCates()
    {
        // Reads the cached "drivercates" JSON. Entries whose value is "1" become grid categories:
        // "name" is the key used across the screen and "names" becomes the CatesBean value.
        cates=new ArrayList<CatesBean>();
        nearbyOrders=new ArrayList<JSONObject>();
        String catestring = UserInfoCache.getInstance(context).getUserInfo("drivercates");
        if (!StringUtils.isEmpty(catestring))
        {
            try
            {
                JSONObject jsonObject = JSON.parseObject(catestring);
                int code = jsonObject.getIntValue("code");
                if (code==0)
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray!=null&&jsonArray.size()!=0)
                    {
                        for (int i=0;i<jsonArray.size();i++)
                        {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            if (jobj.getString("value").equals("1"))
                            {
                                enterCates.add(jobj.getString("name"));
                                CatesBean catesBean = new CatesBean();
                                JSONObject jsonObjectCate = jsonArray.getJSONObject(i);
                                catesBean.setName(jsonObjectCate.getString("name"));
                                catesBean.setValue(jsonObjectCate.getString("names"));
                                cates.add(catesBean);
                                nearbyOrders.add(jsonObjectCate);
                            }
                        }
                        // Example: entries cvu with value 1, txi with 0 and edc with 1 give cates
                        // [cvu, edc] and columnCount 2; with intentCate "edc", currentCate becomes
                        // "edc" and selectedIndex becomes 1. If several entries matched, the last
                        // one would win.
                        columnCount=nearbyOrders.size();
                        TypeListCache.getInstance(context).saveenterList(enterCates);
                        for (int i=0;i<nearbyOrders.size();i++)
                        {
                            if (nearbyOrders.get(i).getString("name").equals(intentCate))
                            {
                                currentCate=nearbyOrders.get(i).getString("name");
                                selectedIndex=i;
                            }
                        }
                        // Falls back to the first enabled category. If no entry had value "1",
                        // cates.get(0) throws, the catch swallows it and message 5 is not sent.
                        if (StringUtils.isEmpty(currentCate))
                            currentCate = cates.get(0).getName();
                        messageHandler.sendEmptyMessage(5);
                    }
                }
                else if (code==1001)
                {
                    DeviceTokenUtils.gettoken(context);
                }

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 启动服务
     */
    private void startService2(String url)
    {
        // Sends the current position as lng and lat. On an HTTP failure the state that
        // startServiceForCate set ahead of time is rolled back: no running category, no collection
        // URL, no grid mark, and LocationService stopped.
        RequestParams params=new RequestParams();
        params.put("lng",currentLng);
        params.put("lat",currentLat);
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                startedServiceCate="";
                AppConfig.collectionUrl="";
                serviceAdapter.setSeclectionname(startedServiceCate);
                serviceAdapter.notifyDataSetChanged();
                stopService(new Intent(context, LocationService.class));
                showToast2("开启服务失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        // Code 0 switches to the stop panel and confirms the started category with
                        // a toast; code 1001 calls DeviceTokenUtils.gettoken and code 1004 shows
                        // the server's message.
                        stopLayout.setVisibility(View.VISIBLE);
                        startLayout.setVisibility(View.GONE);
                        if (currentCate.equals("cvu"))
                        {
                            showToast2("已开启快车服务");
                        }
                        else if (currentCate.equals("txi"))
                        {
                            showToast2("已开启出租车服务");
                        }
                        else if (currentCate.equals("cdd"))
                        {
                            showToast2("已开启代驾服务");
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                    else if (code==1004)
                    {
                        showToast2(jo.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送请求，开始行程
     */
    private void startTrip(String url,String id) {

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

                // Shows the raw response body in a long toast, or the error text when there is no
                // body.
                String result = responseBody != null ? new String(responseBody) : String.valueOf(error);
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {

                        // After a toast, message 4 reloads the category so the list shows the
                        // trip's new status.
                        Toast.makeText(context, "接到乘客开始行程", Toast.LENGTH_LONG).show();
                        messageHandler.sendEmptyMessage(4);
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化定位
     */
    private void setupLocation()
    {
        // High-accuracy single-result mode with an address, a 3000 ms network timeout and no
        // cached result. Each startLocation call therefore yields one fresh callback to
        // onLocationChanged, which calls startLocation again when the result carries an error
        // code.
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);

        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationOption.setHttpTimeOut(3000);
        locationOption.setLocationCacheEnable(false);

        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 获取电话并拨打电话
     *
     * @param url
     */
    private void fetchPhoneAndCall(String url) {
        // The id comes from selectedInfoId, which the list tap sets before the permission request;
        // on code 0 the "data" string is the number to dial. Failures stay silent.
        RequestParams params = new RequestParams();
        params.put("id", selectedInfoId);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);
                    int statusCode1 = jo.getIntValue("code");
                    if (statusCode1 == 0) {//成功
                        String telephone = jo.getString("data");
                        dialPhone(telephone);
                    } else if (statusCode1 == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * 处理行程开始、完成事件
     *
     * @param btnText 操作状态(开始行程or完成服务)
     * @param infoId  信息id
     */
    private void handleOrderAction(String btnText, final String infoId) {

        // btnText is the item's status: "0" starts the trip and "1" asks to end it. cvu starts
        // through TravelCvuActivity, opened for a result, while txi, cdd and edc post to their
        // start endpoints. Ending always goes through confirmEndTrip first, and rbs and gds items
        // do nothing.
        if ("cvu".equals(currentCate))
        {//快车
            if (btnText.equals("0"))
            {
                Intent intent = new Intent();
                intent.setClass(context,TravelCvuActivity.class);
                intent.putExtra("id",infoId);
                intent.putExtra("cate","cvu");
                // onActivityResult checks for result code 100, not for this request code, before
                // reloading the category.
                startActivityForResult(intent, 100);
            }
            else if (btnText.equals("1"))
            {
                confirmEndTrip("https://cabs.carpool.example/mobile/vehicle/end", infoId);
            }
        }
        else if ("txi".equals(currentCate))
        {
            if (btnText.equals("0"))
                startTrip("https://cabs.carpool.example/mobile/taxi/start", infoId);
            else if (btnText.equals("1"))
                confirmEndTrip("https://cabs.carpool.example/mobile/taxi/end",infoId);
        }
        else if ("cdd".equals(currentCate))
        {
            if (btnText.equals("0"))
                startTrip("https://cabs.carpool.example/mobile/driver/start", infoId);
            else if (btnText.equals("1"))
                confirmEndTrip("https://cabs.carpool.example/mobile/driver/end",infoId);
        }
        else if ("edc".equals(currentCate))
        {//顺风车
            if (btnText.equals("0"))
                startTrip("https://cabs.carpool.example/mobile/carpool/start", infoId);
            else if (btnText.equals("1"))
                confirmEndTrip("https://cabs.carpool.example/mobile/carpool/end", infoId);
        }
        else if ("rbs".equals(currentCate))
        {
        }
        else if ("gds".equals(currentCate))
        {
        }

    }

    /**
     * 创建列表适配器
     *
     * @return
     */
    private NowDistanceAdapter createOrderAdapter() {
        // The adapter keeps references to pendingOrders and dayTotals, which is why the loaders
        // change those lists in place instead of replacing them.
        orderAdapter = new NowDistanceAdapter(pendingOrders,dayTotals);
        return orderAdapter;
    }


    /**
     * 调用电话
     *
     * @param telephone
     */
    private void dialPhone(String telephone) {
        // 用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in, and the user still places the
        // call; FLAG_ACTIVITY_NEW_TASK starts it as its own task.
        Uri data = Uri.parse("tel:" + telephone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 确认是否完成行程
     *
     * @param url
     * @param infoId
     */
    private void confirmEndTrip(final String url, final String infoId) {
        // The end request is sent only after the right button is pressed; the left button just
        // closes the dialog.
        final SureEndDialog dialog = new SureEndDialog(context, true, true);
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
                endTrip(url, infoId);
                dialog.dismiss();
            }
        });
    }

    /**
     * 发送请求，结束行程
     */
    private void endTrip(String url, String id) {
        // Code 0 shows a toast and sends message 4 to reload; other codes and parse errors leave
        // the list unchanged.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showToast2("结束行程失敗");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    if (JSON.parseObject(result).getIntValue("code") == 0) {
                        showToast2("结束行程");
                        messageHandler.sendEmptyMessage(4);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取电话权限失败
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> deniedList)
    {
        // Only a permanent denial leads to the settings dialog, opened with the same request code
        // 100; a one-time denial does nothing.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedList)) {
            // 引导用户到系统权限设置界面
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败")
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
     * 获取电话权限成功
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> grantedList)
    {
        // Decides how to get the number once the permission is granted: rbs dials the number
        // stored from the ticket, and gds and cdd query their own telephone endpoints.
        if(currentCate.equals("rbs"))
        {
            dialPhone(rbsMobile);
        }
        else if (currentCate.equals("rbs"))
        {
            fetchPhoneAndCall("https://cabs.carpool.example/mobile/info/gfc/telephone");
        }
        else if (currentCate.equals("edc")||currentCate.equals("cvu")||currentCate.equals("txi"))
        {
            // infoType "pfc" is set by loadPfcLists and reset to "" by loadCurrentTrip, so the
            // endpoint follows whichever list last filled the screen.
            if (AppConfig.infoType.equals("pfc"))
                fetchPhoneAndCall("https://cabs.carpool.example/mobile/info/pfc/telephone");
            else
                fetchPhoneAndCall("https://cabs.carpool.example/mobile/info/cfp/telephone");
        }
        else if (currentCate.equals("gds"))
        {
            fetchPhoneAndCall("https://cabs.carpool.example/mobile/info/gfc/telephone");
        }
        else if (currentCate.equals("cdd"))
        {
            {
                fetchPhoneAndCall("https://cabs.carpool.example/mobile/info/cdd/telephone");
            }
        }
    }

    /**
     * 接收车主消息广播
     */
    public class DRIVERMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the broadcast's category and clears its notification. If the category is cvu,
            // txi or cdd and no collection URL is set, it is recorded as the running service, so
            // message 1 starts reporting for it. "rbs" reloads the categories and refreshes
            // through message 4; any other category goes through message 1.
            if ("com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                intentCate=intent.getStringExtra("cate");
                notificationId = intent.getStringExtra("notifactionId");
                if (!StringUtils.isEmpty(notificationId))
                    JPushInterface.clearNotificationById(DriverActiivity.this, Integer.valueOf(notificationId));//关闭消息
                if((intentCate.equals("cdd")||intentCate.equals("txi") ||intentCate.equals("cvu"))&&StringUtils.isEmpty(AppConfig.collectionUrl))
                {
                    startedServiceCate=intentCate;
                }

                currentCate=intentCate;
                if (intentCate.equals("rbs"))
                {
                    loadDriverCates();
                    messageHandler.sendEmptyMessage(4);
                }
                else
                    messageHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 按已开启的服务启动位置上报
     */
    private void startCollection()
    {
        // Sets the reporting URL for the running service and starts LocationService. With any
        // other value, null and "" included, nothing is started. Starting a service that is
        // already running just delivers another start command to it.
        if ("cvu".equals(startedServiceCate))
        {
            AppConfig.collectionUrl = "https://cabs.carpool.example/mobile/vehicle/collection";
            startService(new Intent(context, LocationService.class));
        }
        else if ("txi".equals(startedServiceCate))
        {
            AppConfig.collectionUrl= "https://cabs.carpool.example/mobile/taxi/collection";
            startService(new Intent(context, LocationService.class));
        }
        else if ("cdd".equals(startedServiceCate))
        {
            AppConfig.collectionUrl = "https://cabs.carpool.example/mobile/driver/collection";
            startService(new Intent(context, LocationService.class));
        }
    }

    /**
     * 绘制起点终点图标
     */
    private void drawStartEndMarkers()
    {
        if (currentCate.equals("rbs"))
        {
            // One options object is reused: after the start marker is added, its position and icon
            // are changed for the end marker. Both markers go into markers, so clearMarkers
            // removes them.
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(CoordinateUtils.convertToLatLng(startPoint));
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.start));
            currentMarker = aMap.addMarker(markerOption);
            markers.add(currentMarker);
            markerOption.position(CoordinateUtils.convertToLatLng(endPoint));
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.end));
            currentMarker = aMap.addMarker(markerOption);
            markers.add(currentMarker);
        }

    }

    /**
     * 路径规划
     */
    private void initRouteSearch() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Results arrive in onDriveRouteSearched because this activity is the listener.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Empties the map before drawing. On success the first path is drawn with node icons
        // hidden and the line coloured by traffic, and zoomToSpan fits the camera to the route. A
        // non-success code leaves the map empty with no message.
        aMap.clear();// 清理地图上的所有覆盖物
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {

                if (driveRouteResult.getPaths().size() > 0) {
                    driveResult = driveRouteResult;
                    final DrivePath drivePath = driveResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }
                    RouteOverlay drivingRouteOverlay = new RouteOverlay(
                            context, aMap, drivePath,
                            driveResult.getStartPos(),
                            driveResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else if (driveRouteResult != null && driveRouteResult.getPaths() == null) {

                    showToast2("对不起，没有搜索到相关数据！");
                }

            } else {
                // A null result or a null path list shows the no-data toast.
                showToast2("对不起，没有搜索到相关数据！");
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {

    }

    /**
     * 清除当前图层
     */
    private void clearMarkers() {
        // Removes each marker from the map, then empties the list so the next draw starts fresh.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * 执行动画
     */
    private void animateMyMarker() {
        if (myMarker != null) {
            // Scales the own-position marker from nothing to full size on both axes over 1000 ms,
            // at a steady rate.
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            myMarker.setAnimation(animation);
            myMarker.startAnimation();
        }
    }

    /**
     * 加载附近货找车列表
     */
    private void loadGoodsLists()
    {
        // Requests goods listings around the current position. An empty list leaves the current
        // rows in place; only a non-empty list replaces them.
        RequestParams params = new RequestParams();
        params.put("olng", currentLng);
        params.put("olat", currentLat);

        params.toString();
        HttpHelper.get("https://cabs.carpool.example/mobile/info/gfc/lists", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);

                    int code = jo.getIntValue("code");

                    if (code == 0)
                    {

                        JSONObject dataObj =  jo.getJSONObject("data");
                        JSONArray jsonArray=dataObj.getJSONArray("list");

                        if (jsonArray == null || jsonArray.size() == 0)
                        {
                        } else {
                            pendingOrders.clear();
                            addOrders(jsonArray);
                        }
                    }
                    else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * 重新定位
     */
    private void moveToLocation() {
        // Acts only in mode "2", which message 2 sets after the first location result. It
        // recentres on that stored position at the current zoom and redraws the nearby markers.
        if ("2".equals(locateMode))
        {
            LatLng latLng=new LatLng(locLat, locLng);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(locLat, locLng)));
            drawMarkers(latLng);
        }
    }

    //启动服务
    private void startServiceForCate()
    {
        // Marks the category as running and sets its reporting URL before the server replies;
        // startService2 rolls both back if the request fails. The grid marks the running category,
        // and LocationService starts at once.
        if (currentCate.equals("cvu"))
        {
            startedServiceCate="cvu";
            startService2("https://cabs.carpool.example/mobile/vehicle/service");
            AppConfig.collectionUrl = "https://cabs.carpool.example/mobile/vehicle/collection";
        }
        else if (currentCate.equals("txi"))
        {
            startedServiceCate="txi";
            startService2("https://cabs.carpool.example/mobile/taxi/service");
            AppConfig.collectionUrl= "https://cabs.carpool.example/mobile/taxi/collection";
        }
        else if (currentCate.equals("cdd"))
        {
            startedServiceCate="cdd";
            startService2("https://cabs.carpool.example/mobile/driver/service");
            AppConfig.collectionUrl = "https://cabs.carpool.example/mobile/driver/collection";
        }

        serviceAdapter.setSeclectionname(startedServiceCate);
        serviceAdapter.notifyDataSetChanged();
        startService(new Intent(this,LocationService.class));
    }

    /**
     * 加载客车线路并生成班次标签
     */
    private void loadMyLines()
    {
        // Replaces lineList only when the reply has lines, and message 8 then rebuilds the tabs;
        // an empty reply keeps the old tabs. initViews calls it, and onResume calls it again while
        // rbs is viewed.
        HttpHelper.get("https://cabs.carpool.example/mobile/coach/myline", new RequestParams(), new
                AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                showToast2("获取客车线路失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                String result = new String(responseBody);
                try {
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObj = jo.getJSONObject("data");
                        JSONArray jsonArray = dataObj.getJSONArray("list");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            lineList.clear();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject itemObj = jsonArray.getJSONObject(i);
                                lineList.add(itemObj);
                            }
                            messageHandler.sendEmptyMessage(8);
                        }
                    } else if (code == 1004) {
                        showToast2(jo.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载客车线路，显示选中班次及其车票
     */
    private void loadLinesAndSelect()
    {
        HttpHelper.get("https://cabs.carpool.example/mobile/coach/myline", new RequestParams(), new
                AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                showToast2("获取客车线路失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                String result = new String(responseBody);
                try {
                    JSONObject jo = JSON.parseObject(result);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObj = jo.getJSONObject("data");
                        JSONArray jsonArray = dataObj.getJSONArray("list");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            lineList.clear();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject itemObj = jsonArray.getJSONObject(i);
                                lineList.add(itemObj);
                            }
                            // Uses the selected tab's position to pick the line: its texts and
                            // route are shown and its id loads the tickets while currentCate is
                            // still "rbs". Example: with tab 1 selected, lineList.get(1) is shown
                            // with its tickets. With no tab selected the position is -1, the
                            // lookup throws and the catch swallows it.
                            int position = tabLayout.getSelectedTabPosition();
                            fillLine(position);
                            rbsLineId = jsonArray.getJSONObject(position).getString("id");
                            if ("rbs".equals(currentCate))
                            {
                                loadTrainTickets(CURRENT_RBS, rbsLineId);
                            }
                        }
                    } else if (code == 1004) {
                        showToast2(jo.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 分页加载附近人找车列表
     */
    private void loadPfcLists()
    {
        // Requests pages of 10 nearby passenger requests around the current position, with the
        // current time as departure. Code 0 sets infoType to "pfc", so phone calls use the pfc
        // telephone endpoint. Page 1 replaces the list, and fewer than 10 rows turns load-more
        // off. Later pages append, and an empty later page ends paging.
        RequestParams params = new RequestParams();
        params.put("olng", currentLng);
        params.put("olat", currentLat);
        params.put("departure", DateUtils2.getNowtime());
        params.put("page", page);
        params.put("pagesize", "10");
        params.toString();
        HttpHelper.get("https://cabs.carpool.example/mobile/info/pfc/lists", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                try {
                    String result = new String(responseBody);
                    JSONObject jo = JSON.parseObject(result);

                    int code = jo.getIntValue("code");

                    if (code == 0)
                    {
                        AppConfig.infoType="pfc";
                        JSONObject dataObj = jo.getJSONObject("data");
                        JSONArray jsonArray=dataObj.getJSONArray("list");

                        if (jsonArray == null || jsonArray.size() == 0)
                        {
                            if (page == 1)
                            {
                                pendingOrders.clear();
                                orderAdapter.setNewData(pendingOrders);
                                if (jsonArray.size() < 10)

                                    orderAdapter.setEnableLoadMore(false);

                            }
                            else
                            {
                                orderAdapter.loadMoreEnd(false);

                            }
                        }
                        else
                        {
                            explainText.setText("附近人找车");
                            // Example: page 1 returns 10 rows and load-more stays on; reaching the
                            // bottom asks for page 2, and if it returns 4 rows they are appended.
                            // A non-empty reply also sets the list heading.
                            if (page == 1)
                            {
                                pendingOrders.clear();
                                addOrders(jsonArray);
                                orderAdapter.setNewData(pendingOrders);
                                if (jsonArray.size() < 10)
                                    orderAdapter.setEnableLoadMore(false);
                            }
                            else
                            {
                                addOrders(jsonArray);
                            }

                        }
                    }
                    else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送布置拼车请求
     */
    private void requestCarpoolIndex()
    {
        // The progress dialog is hidden on both outcomes. On code 0 the driver's id, name and
        // mobile from the reply are passed to FreeCarAddLineActivity.
        DialogUtils.showProgressDialog(this, "请求中...", false);
        HttpHelper.get("https://cabs.carpool.example/mobile/carpool/index", new RequestParams(), new
                AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                DialogUtils.hintProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN"))
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                }
                DialogUtils.hintProgressDialog();
                String result = new String(responseBody);
                JSONObject jo = JSON.parseObject(result);
                int code = jo.getIntValue("code");
                if (code == 0) {
                    String user_id=jo.getJSONObject("data").getString("user_id");
                    String username=jo.getJSONObject("data").getString("name");
                    String tel=jo.getJSONObject("data").getString("mobile");
                    startActivity(new Intent(context, FreeCarAddLineActivity.class).putExtra("user_id",user_id)
                            .putExtra("username",username).putExtra("tel",tel));
                }
                else if (code == 1004) {
                    showToast2(jo.getString("message"));
                }
            }
        });
    }

    /**
     * 设置ScrollView侦听
     */
    private void setScrollListener() {
        // The bottom is detected by comparing scrollY with the content height minus the viewport
        // height, exactly; for a 2400 px child in a 1600 px view it fires at scrollY 800.
        bottomSheet.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int
                    oldScrollX, int oldScrollY) {
                // 滑动到底部时加载下一页
                if (scrollY ==  view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight()) {
                    // Posting with no delay runs the check after the current scroll callback has
                    // returned.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Paging runs only while there is no current trip. With fewer than 10
                            // rows in total, page 1 does nothing and later pages mark the end;
                            // otherwise page advances, and only edc, cvu and txi load it. The
                            // check counts total rows, so after 10 + 4 rows another bottom scroll
                            // still asks for page 3.
                            if (!hasMore)
                            {
                                if (orderAdapter.getData().size() < 10 ) {
                                    if (page!=1) orderAdapter.loadMoreEnd(true);

                                } else {
                                    page++;
                                    if ("edc".equals(currentCate)||"cvu".equals(currentCate)||"txi".equals(currentCate))
                                        loadPfcLists();
                                    orderAdapter.loadMoreComplete();

                                }
                            }
                        }
                    }, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen that returns result code 100 triggers a reload through message 4, whatever
        // the request code.
        if (resultCode==100)
        {
            messageHandler.sendEmptyMessage(4);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The back icon and the passenger button both open MainActivity and finish this screen
            // instead of returning to the previous one.
            case R.id.iv_back:
                startActivity(new Intent(context,MainActivity.class));
                finish();
                break;
            case R.id.tv_start:
                // With no running service, starts the service of the viewed category. With one
                // running, viewing a different one of cvu, txi and cdd only shows a toast asking
                // to pause the running service first; other combinations do nothing.
                if (StringUtils.isEmpty(startedServiceCate))
                {
                    startServiceForCate();
                }
                else
                {
                    if (startedServiceCate.equals("cvu"))
                    {
                        if (currentCate.equals("cdd"))
                        {
                            showToast2("开启代驾服务，请先暂停快车服务");
                        }
                        else if (currentCate.equals("txi"))
                        {
                            showToast2("开启出租车服务，请先暂停快车服务");
                        }
                    }
                    else  if (startedServiceCate.equals("cdd"))
                    {
                        if (currentCate.equals("cvu"))
                        {
                            showToast2("开启快车服务，请先暂停代驾服务");
                        }
                        else if (currentCate.equals("txi"))
                        {
                            showToast2("开启出租车服务，请先暂停代驾服务");
                        }
                    }
                    else  if (startedServiceCate.equals("txi"))
                    {
                        if (currentCate.equals("cdd"))
                        {
                            showToast2("开启代驾服务，请先暂停出租车服务");
                        }
                        else if (currentCate.equals("cvu"))
                        {
                            showToast2("开启快车服务，请先暂停出租车服务");
                        }
                    }
                }
                break;
            case R.id.iv_backloction:
                // Same recentring as moveToLocation: only in mode "2", and back to the stored
                // first position.
                if ("2".equals(locateMode))
                {
                    LatLng latLng=new LatLng(locLat, locLng);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(locLat, locLng)));
                    drawMarkers(latLng);
                }
                break;
            case R.id.rl_nearpfc:
                // The nearby list opens for the three passenger categories; gds does nothing here.
                if ("edc".equals(currentCate)||"cvu".equals(currentCate)||"txi".equals(currentCate))
                {

                    startActivity(new Intent(context, NearPfcActivity.class));
                }
                else if ("gds".equals(currentCate))
                {

                }
                break;
            case R.id.rl_line:
                requestCarpoolIndex();
                break;
            case R.id.tv_stop:
                // An unfinished current trip blocks stopping. Otherwise 20 is passed so that the
                // reload keeps the viewed category.
                if (hasMore)
                {
                    if (currentCate.equals("cdd"))
                    {
                        showToast2("您还有未结束的行程，暂不能停止代驾服务");
                    }
                    else if (currentCate.equals("cvu"))
                    {
                        showToast2("您还有未结束的行程，暂不能停止快车服务");
                    }
                    else if (currentCate.equals("txi"))
                    {
                        showToast2("您还有未结束的行程，暂不能停止出租车服务");
                    }
                }
                else
                {
                    stopServiceAndReload(currentCate,20);
                }
                break;
            case R.id.tv_sendcfp:
                // Opens CarDayPinActivity for the passenger categories and CarForGoodsActivity for
                // gds; other categories do nothing.
                if ("cvu".equals(currentCate)||"txi".equals(currentCate)||"edc".equals(currentCate))
                {
                    startActivity(new Intent(context, CarDayPinActivity.class));
                }
                else if ("gds".equals(currentCate))
                {
                    startActivity(new Intent(context, CarForGoodsActivity.class));
                }
                break;
            case R.id.re_driverhome:
                // Each category opens its own home screen.
                if ("cvu".equals(currentCate))
                {
                    startActivity(new Intent(context, VehicleHomeActivity.class));
                }
                else if ("txi".equals(currentCate))
                    startActivity(new Intent(context, TxiHomeActivity.class));
                else if ("gds".equals(currentCate))
                {
                    startActivity(new Intent(context, GdsHomeActivity.class));
                }
                else if ("cdd".equals(currentCate))
                    startActivity(new Intent(context, DriverHomeActivity.class));
                else if ("rbs".equals(currentCate))
                {
                    startActivity(new Intent(context, BusHomeActivity.class));
                }
                else if ("edc".equals(currentCate))
                {
                    startActivity(new Intent(context, FreeCarHomeActivity.class));
                }
                break;
            case R.id.re_passenger:
                startActivity(new Intent(context,MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with onCreate and initViews: the map view, the location client and the broadcast
        // receiver are all released here.
        super.onDestroy();
        mapView.onDestroy();
        locationClient.stopLocation();
        locationClient.onDestroy();
        unregisterReceiver(messageReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity and finishes this screen, like the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // Error code 0 means success. The camera jumps to the position at zoomLevel, the position
        // becomes the one used in requests, and in mode "1" it is also stored for recentring.
        // Messages 1, 2 and 3 are then handled in that order: layout and list, mode "2" and nearby
        // markers, then marker drawing. Any other error code requests a new location result.
        progressDialog.dismiss();//关闭提示

        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                myLatLng = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());// 显示我的位置和地图缩放级别
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));

                currentLng = amapLocation.getLongitude();
                currentLat = amapLocation.getLatitude();
                if("1".equals(locateMode))
                {
                    locLat=amapLocation.getLatitude();
                    locLng=amapLocation.getLongitude();
                }

                messageHandler.sendEmptyMessage(1);
                messageHandler.sendEmptyMessage(2);
                messageHandler.sendEmptyMessage(3);

            }
            else
            {
                //定位失败时重新定位
                locationClient.startLocation();
            }
        } else {
            Log.e("AmapError", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the map view in step with the activity lifecycle.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the map view in step with the activity; while rbs is viewed, the coach lines and
        // tabs are fetched again each time the screen comes back.
        mapView.onResume();
        if ("rbs".equals(currentCate))
            loadMyLines();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its state into the same bundle that onCreate later passes back to it.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Paging is driven by the listener set in setScrollListener, not by this callback.
     */
    @Override
    public void onLoadMoreRequested() {

    }

 /**
     * 开始路径搜索
     */
    public void searchRouteResult(int routeType, int mode) {
        // Without a start point it stops with a toast. Only route type 2 sends a query, an
        // asynchronous driving search answered in onDriveRouteSearched; other types do nothing.
        if (startPoint == null) {
            showToast2("定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            showToast2("终点未设置");
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        if (routeType == 2) {
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,
                    null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * 调起已安装的地图应用导航
     */
    public void startNaviGao(String latitude, String longitude, String name) {
        // Tries the installed map apps through MapNavigator in a fixed order and hands the first
        // one found the coordinates and the name; with none installed, a toast says so. The
        // strings are parsed with Double.valueOf, so a non-numeric value throws and navigateTo's
        // catch swallows it.
        if (MapNavigator.isGdMapInstalled()) {
            MapNavigator.openGaoDeNavi(context, 0, 0, null, Double.valueOf(latitude), Double.valueOf(longitude),name );
        }
        else if (MapNavigator.isBaiduMapInstalled()) {
            MapNavigator.openBaiDuNavi(context, 0, 0, null, Double.valueOf(latitude), Double.valueOf(longitude),name );
        }
        else if (MapNavigator.isTencentMapInstalled()) {
            MapNavigator.openTencentMap(context, 0, 0, null, Double.valueOf(latitude), Double.valueOf(longitude),name );
        } else {
            showToast2("尚未安装地图");
        }
    }

}
