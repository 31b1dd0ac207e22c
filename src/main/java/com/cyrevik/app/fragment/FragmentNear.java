/*
 * A map home screen that finds the device once, shows nearby vehicles or trips for the selected
 * category tab as map markers and as a paged bottom-sheet list, and lets the user pick a start and
 * end, draw a driving route and book or publish a ride; some tabs show a web page instead. Setup
 * runs from onActivityCreated through initViews, initWebView and initMap, and the one-shot fix in
 * onLocationChanged posts handler messages 4, 1, 2 and 3, where message 2 calls refreshCategory to
 * start the list and marker requests. Later camera moves reverse-geocode the map centre into a new
 * origin, and a chosen destination routes through onActivityResult to switchCategory and handler
 * message 6, which draws the route. Most methods share the mutable fields category, radioIndex,
 * pageIndex, pageState, the origin and destination fields, infoList, nearbyList and markers.
 * Network callbacks and the handler change these fields and the views.
 */
package com.cyrevik.app.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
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
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.CarNewAdapter;
import com.cyrevik.app.bean.CallDriverBean;
import com.cyrevik.app.bean.CatesBean;
import com.cyrevik.app.listener.NearClickListener;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.carpool.acutill.PoliceActivity;
import com.cyrevik.app.carpool.bus.BusDetailActivity;
import com.cyrevik.app.carpool.bus.BuyTicketActivity;
import com.cyrevik.app.carpool.call.CallDriverActivity;
import com.cyrevik.app.carpool.cdd.CddDetailActivity;
import com.cyrevik.app.carpool.cdd.UserCallCddActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.cfp.CarForPersonDetailActivity;
import com.cyrevik.app.carpool.comeon.ApplyCar;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity;
import com.cyrevik.app.carpool.cvu.UserCallSpecialActivity;
import com.cyrevik.app.carpool.edc.CallFreeActivity;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.edc.WaiteDriverActivity;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.carpool.user.NoTravelActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.demo.BitmapUtils;
import com.cyrevik.app.demo.MarkerInfo;
import com.cyrevik.app.demo.TFInfo;
import com.cyrevik.app.domain.BusLineBean;
import com.cyrevik.app.domain.FreeLineBean;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.spread.SpreadHomeActivity;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.utils.MyWebView;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.wheelview.SelectFreeDatePopWindow;
import com.cyrevik.app.widget.MapContainerTwo;
import com.cyrevik.app.widget.SpreadShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class FragmentNear extends Fragment implements View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Static, like the views below it, so that the static onKeyDown and updateTitleForCategory can
     * reach it. Each new instance's setOnNearClickListener or initViews overwrites what an earlier
     * instance stored.
     */
    private static NearClickListener nearClickListener;
    private static TextView titleView;
    private static TextView routeContentView;
    private static RelativeLayout outLayout;
    private static RadioGroup radioGroup;
    private static RadioButton firstRadioButton;
    private static RadioButton secondRadioButton;
    /**
     * The embedded browser for the tabs that show a page instead of the map list. It is static so
     * onKeyDown can test and walk its back history.
     */
    static MyWebView webView;
    /**
     * Name of the selected tab, taken from cates in onTabSelected. refreshCategory,
     * switchCategory, the paging scroll listener, the booking branches and the driver-label checks
     * all key on it. It starts as "edc", and initViews sets it to "edc" again.
     */
    private static String category = "edc";
    /**
     * 0 while the first radio button is checked, 1 for the second. Under rbs it picks the web
     * ticket page (0) or the map list (1); under gds it picks the goods-van list (0) or the cfg
     * list (1).
     */
    private static int radioIndex = 0;
    private TextView startText;
    private TextView endText;
    private TextView sendPublishText;
    private TextView cfgText;
    private TextView driverText;
    private TextView depositText;
    private TextView priceText;
    private TextView travelText;
    /**
     * Set to "1" before the start picker is launched and "2" before the end picker.
     * onActivityResult reads it to decide which end of the trip the returned address fills.
     */
    private String pickType;
    /**
     * The place name of the first fix, recorded only while pageState is "1". Tab changes and the
     * back-to-location button restore the origin to it.
     */
    private String locatedName;
    /**
     * originName is the short title shown in startText. originAddress is the longer text sent as
     * "oname". A non-empty destinationAddress means a destination has been chosen, and many
     * methods branch on that.
     */
    private String originName;
    private String destinationName;
    private String originAddress;
    private String destinationAddress;
    /**
     * City and district prefixes joined by a dash, built in onLocationChanged and shown by handler
     * message 4.
     */
    private String region;
    /**
     * Origin and destination coordinates sent with every list, marker and booking request. They
     * are set by the fix, by the reverse geocoder, by the pickers and by the swap button.
     */
    private double originLng;
    private double originLat;
    private double destLng;
    private double destLat;
    private NestedScrollView bottomSheetScroll;
    ProgressDialog progressDialog;
    private String travelCate;
    private String unstartCount;
    private ImageView spreadImage;
    private RelativeLayout sendPublishLayout;
    private RelativeLayout cfgLayout;
    private TextView smText;
    private String serviceName;
    private String lastCarpoolCate;
    private TabLayout tabLayout;
    private ImageView locationButton;
    /**
     * "1" until handler message 2 first runs and sets "2". A list item tap sets "3".
     * onLocationChanged records myLat, myLng and locatedName only while it is "1", and
     * recenterIfNeeded and the back-to-location button act only while it is "2".
     */
    private String pageState;
    private TextView regionView;
    private MapContainerTwo mapContainer;
    private CoordinatorLayout chouTiLayout;
    /**
     * Built from the origin and destination fields by handler message 6 and read by
     * searchRouteResult and addStartEndMarkers.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    private float zoomLevel;
    /**
     * Filled by checkUnpaidOrder when the server reports an unpaid order. The tv_price click opens
     * orderInfoId.
     */
    private String orderSn;
    private String orderPrice;
    private String orderInfoId;
    /**
     * The first unstarted trip found by loadUnstartTravel. The tv_travel click opens it when
     * exactly one trip is counted.
     */
    private String travelInfoId;
    /**
     * The device position from the first fix. Tab changes, radio changes and the back-to-location
     * button move the camera back to it.
     */
    double myLat;
    double myLng;
    protected CarNewAdapter adapter;
    /**
     * Written by loadMarkerIcon just before it calls back. The callback reads it at once, so each
     * marker gets the icon rendered for its own item.
     */
    BitmapDescriptor markerIcon;
    TFInfo tempInfo;
    /**
     * Latest successful fix, used as the position of the red centre marker that handler message 3
     * adds.
     */
    LatLng myLocation;
    Marker tempMarker;
    private MapView mapView;
    private AMap aMap;
    private LatLng centerPos;
    private Marker screenMarker;
    private GeocodeSearch geocodeSearch;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private RecyclerView recyclerView;
    private View bottomSheetView;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private List<CatesBean> cates;
    private Context context;
    /**
     * A red default marker at myLocation. Handler message 3 adds it once, while the field is null,
     * and animateCenterMarker scales it in.
     */
    Marker centerMarker = null;
    /**
     * The list that backs the adapter (createAdapter passes this same list). Loaders clear and
     * refill it and then notify the adapter instead of handing the adapter a new list.
     */
    protected List<JSONObject> nearbyList = new ArrayList<>();
    /**
     * Page number the list loaders send. It resets to 1 on tab and radio changes, and the scroll
     * listener raises it before it requests the next page. The web client's history callback also
     * increments it and tests it for 2.
     */
    private int pageIndex = 1;
    private int spareIndex = 1;
    /**
     * One TFInfo per nearby item from the last marker response. showMarkers rebuilds every marker
     * from it.
     */
    private List<TFInfo> infoList = new ArrayList<>();
    private Boolean bottomSheetFlag = false;
    /**
     * Every marker this class adds. clearMarkers removes exactly these from the map.
     */
    List<Marker> markers = new ArrayList<>();
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Camera zoom applied after markers load. It starts at 18, AppConfig.mapZoom replaces it on a
     * fix when non-empty, and the "zoom" field of each nearby-marker response replaces it again.
     */
    private int zoom = 18;
    protected List<JSONObject> jsonItems = new ArrayList<>();
    private List<CatesBean> cateList = new ArrayList<>();
    /**
     * Counter that onRegeocodeSearched raises on each usable result before deciding whether to act
     * on it. Tab selection sets it to 29, and the pickers and a set destination set it to 99 so
     * that the next result is skipped (see onRegeocodeSearched).
     */
    private int regeoCount = 1;
    private int geoCount = 1;
    /**
     * True while checkUnpaidOrder has found an unpaid order. It blocks new edc bookings in the
     * time picker and new cvu calls in onActivityResult.
     */
    private Boolean hasUnpaidOrder = false;
    /**
     * carpoolPage counts trips found by checkCurrentCarpool (1 means none yet); carpoolFlag
     * becomes 2 on the first one; carpoolEmpty counts the cates that answered without one.
     * tv_driver resets the first two to 1 and carpoolEmpty to 0.
     */
    private int carpoolPage = 1;
    private int carpoolFlag = 1;
    private int carpoolEmpty = 0;
    /**
     * Captured once, when the fragment object is built. The time picker compares the chosen month
     * with this month to roll the year forward.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Converts dp to whole pixels by rounding to the nearest value. Example: density 2.75 and 125
     * dp give 343.75 + 0.5 = 344.25, truncated to 344.
     */
    private static int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dpValue + 0.5f);
    }

    /**
     * Appends every item of the array to nearbyList and refreshes the adapter. It never clears the
     * list, so for page 1 the caller clears it first.
     */
    private void addNearbyItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            nearbyList.add(jsonObject);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns each server item into a TFInfo for the given cate code and then redraws the markers.
     * Cates "3", "6" and "9" carry the position in "olng"/"olat" strings; "4", "5", "8" and "15"
     * carry a "position" array. The tips text and avatar come from the item or from a fixed icon
     * per cate.
     */
    private void addMarkerInfos(JSONArray array, String cate) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            tempInfo = new TFInfo();
            // For cate "3", items whose "types" is "5" get a fixed icon; the others use the
            // poster's avatar.
            if ("3".equals(cate)) {
                tempInfo.setId(jsonObject.getString("id"));
                tempInfo.setCate(jsonObject.getString("cate"));
                tempInfo.setLon(Double.parseDouble(jsonObject.getString("olng")));
                tempInfo.setLat(Double.parseDouble(jsonObject.getString("olat")));
                tempInfo.setTips("去：" + jsonObject.getString("destination"));
                if ("5".equals(jsonObject.getString("types"))){
                    tempInfo.setAvatar("https://cabs.example/icon/carpool.png");
                }else{
                    tempInfo.setAvatar(jsonObject.getString("avatar"));
                }

            } else if ("4".equals(cate)) {
                // The "position" array holds longitude at index 0 and latitude at index 1. A
                // missing array or a non-numeric entry throws, and loadNearbyMarkers catches it,
                // so no marker from that response is drawn.
                List positions = jsonObject.getJSONArray("position");
                String lon = positions.get(0).toString();
                String lat = positions.get(1).toString();

                tempInfo.setId(jsonObject.getString("user_id"));
                tempInfo.setCate("4");
                tempInfo.setLon(Double.parseDouble(lon));
                tempInfo.setLat(Double.parseDouble(lat));
                tempInfo.setTips("  快车  ");
                tempInfo.setAvatar("https://cabs.example/icon/vehicle.png");
            } else if ("8".equals(cate)) {
                List positions = jsonObject.getJSONArray("position");
                String lon = positions.get(0).toString();
                String lat = positions.get(1).toString();

                tempInfo.setId(jsonObject.getString("user_id"));
                tempInfo.setCate("8");
                tempInfo.setLon(Double.parseDouble(lon));
                tempInfo.setLat(Double.parseDouble(lat));
                tempInfo.setTips(" 出租车 ");
                tempInfo.setAvatar("https://cabs.example/icon/taxi.png");
            } else if ("5".equals(cate)) {
                List positions = jsonObject.getJSONArray("position");
                String lon = positions.get(0).toString();
                String lat = positions.get(1).toString();

                tempInfo.setId(jsonObject.getString("driver_id"));
                tempInfo.setCate("5");
                tempInfo.setLon(Double.parseDouble(lon));
                tempInfo.setLat(Double.parseDouble(lat));
                tempInfo.setTips(" 代驾 ");
                tempInfo.setAvatar(jsonObject.getString("avatar"));
            } else if ("9".equals(cate)) {
                tempInfo.setId(jsonObject.getString("user_id"));
                tempInfo.setCate("9");
                tempInfo.setLon(Double.parseDouble(jsonObject.getString("olng")));
                tempInfo.setLat(Double.parseDouble(jsonObject.getString("olat")));
                tempInfo.setAvatar("https://cabs.example/icon/coach.png");
                tempInfo.setTips(" 客车 ");
            } else if ("15".equals(cate)) {
                tempInfo.setId(jsonObject.getString("user_id"));
                tempInfo.setCate("15");
                List positions = jsonObject.getJSONArray("position");
                String lon = positions.get(0).toString();
                String lat = positions.get(1).toString();
                tempInfo.setLon(Double.parseDouble(lon));
                tempInfo.setLat(Double.parseDouble(lat));
                tempInfo.setTips(" 货车 ");
                tempInfo.setAvatar("https://cabs.example/icon/goodsvan.png");
            } else if ("6".equals(cate)) {
                tempInfo.setId(jsonObject.getString("id"));
                tempInfo.setCate("6");
                tempInfo.setLon(Double.parseDouble(jsonObject.getString("olng")));
                tempInfo.setLat(Double.parseDouble(jsonObject.getString("olat")));
                tempInfo.setTips(" 车找货 ");
                tempInfo.setAvatar(jsonObject.getString("avatar"));
            }
            // Appended for every item. When the cate matches no branch, the TFInfo keeps its
            // default values.
            infoList.add(tempInfo);
        }
        showMarkers(myLocation);
    }

    /**
     * Rebuilds all nearby markers from infoList: it removes the old ones and then starts an icon
     * load per item. Each marker is added when its own icon finishes, so markers appear in load
     * order, not list order. With an empty infoList it returns at once and leaves the current
     * markers in place.
     */
    private void showMarkers(LatLng position) {
        if (infoList.size() == 0 || infoList == null) {
            return;
        }
        clearMarkers();

        infoList.size();
        for (TFInfo tempInfo : infoList) {
            LatLng cur = new LatLng(tempInfo.getLat(), tempInfo.getLon());

            // One MarkerOptions per item. It is captured final so that the asynchronous icon
            // callback can complete and add it later.
            final MarkerOptions options = new MarkerOptions();
            // Flat, centred-anchor markers sit on the item's coordinate instead of standing above
            // it.
            options.setFlat(true);
            options.anchor(0.5f, 0.5f);

            final String id = tempInfo.getId();
            final LatLng position2 = new LatLng(cur.latitude, cur.longitude);
            options.position(position2);
            final TFInfo finalInfo = tempInfo;
            // the marker is added only once its avatar icon has been rendered
            loadMarkerIcon(finalInfo, new MarkerIconCallback() {
                @Override
                public void markerIconLoadingFinished(View viewToRender) {
                    options.icon(markerIcon);
                    tempMarker = aMap.addMarker(options);
                    // The MarkerInfo object carries id, tips and cate. The click listener in
                    // initMap reads it to choose which detail screen to open.
                    tempMarker.setObject(new MarkerInfo(id, finalInfo.getTips(), finalInfo.getCate()));
                    markers.add(tempMarker);
                }
            });

            boundsBuilder.include(cur);
        }
        // The zoom is applied at once and does not wait for the pending icon loads.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        animateCenterMarker();
    }

    /**
     * Inflates the marker layout, puts the item's tips in red under the avatar and asks Glide for
     * the avatar as a bitmap (20% thumbnail, no disk cache, centre-cropped). When the bitmap
     * arrives, the whole inflated view is rendered to a bitmap descriptor in markerIcon and the
     * callback runs. If no bitmap is ever delivered, the callback never runs and that item gets no
     * marker.
     */
    private void loadMarkerIcon(TFInfo info, final MarkerIconCallback callback) {
        final View viewToRender = LayoutInflater.from(context).inflate(R.layout.marker_bg, null);
        final ImageView markerImage = (CircleImageView) viewToRender.findViewById(R.id.marker_item_icon);
        TextView name = (TextView) viewToRender.findViewById(R.id.tv_name);
        name.setTextColor(getResources().getColor(R.color.red_color));
        name.setText(info.getTips());

        try {
            Glide.with(this).load(info.getAvatar()).asBitmap().thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    markerImage.setImageBitmap(resource);
                    markerIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.convertViewToBitmap(viewToRender));
                    callback.markerIconLoadingFinished(viewToRender);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for a finished marker icon. The rendered descriptor is passed through the
     * markerIcon field; the view argument is the inflated layout.
     */
    public interface MarkerIconCallback {

        void markerIconLoadingFinished(View viewToRender);
    }

    /**
     * Opens the share dialog for a carpool item. The title comes from the caller; the text and
     * image are fixed; the link carries the info id with cates=3.
     */
    private void showShareDialog(String title, String infoid) {

        ShareContent shareContent = new ShareContent();

        shareContent.setTitle(title);
        shareContent.setText("顺风车快车出租车，随叫随到；火车机票汽车票，人人出行都需要");
        shareContent.setImageUrl("https://cabs.example/icon/emergence/cfp.png");
        shareContent.setWeixin_url("https://ncweb.example/cabs/detail?info_id=" + infoid + "&cates=3");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        SpreadShareDialog fragment = new SpreadShareDialog();
        fragment.show(fragmentManager, null);
        fragment.setData(shareContent);
    }

    /**
     * Posts a booking with the current start, end and the given departure. An empty userid is an
     * open call to any driver; a non-empty userid books that driver through confirmOrder. The
     * branch taken depends on the category at the time the request is sent.
     */
    private void createOrder(String url, String departure, final String userid) {
        RequestParams requestParams = new RequestParams();
        // The visible start and end texts are sent as the place names. The coordinates come from
        // the fields, which the pickers, the geocoder or the swap button set.
        requestParams.put("origin", startText.getText());
        requestParams.put("olng", Double.valueOf(originLng));
        requestParams.put("olat", Double.valueOf(originLat));
        requestParams.put("destination", endText.getText());
        requestParams.put("dlng", Double.valueOf(destLng));
        requestParams.put("dlat", Double.valueOf(destLat));
        requestParams.put("departure", departure);
        requestParams.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
        requestParams.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));
        requestParams.put("oname", originAddress);
        requestParams.put("dname", destinationAddress);
        requestParams.toString();
        final String orderCategory = category;
        HttpHelper.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] header, byte[] errorResponse, Throwable e) {
                ToastUtils.showShort(context, "");
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                // Every response handler in this class copies a non-empty ACCESS-TOKEN response
                // header into AppConfig.accessToken before it reads the body, so later requests
                // can use the refreshed token.
                for (Header header1 : header) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }

                    }
                }
                String infos = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(infos);
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String price = dataObject.getString("amount");
                    String ordername = dataObject.getString("name");
                    String ordersn = dataObject.getString("ordersn");
                    String type = dataObject.getString("cates");
                    String infoid = dataObject.getString("infoid");
                    int status = dataObject.getIntValue("charged");
                    // When BigDecimalUtils.com(price, "0.01") is true, the payment screen opens
                    // with the amount, order number, type, info id and order name. Otherwise the
                    // booking continues by category.
                    if (BigDecimalUtils.com(price, "0.01")) {
                        Intent intent = new Intent();
                        intent.setClass(context, PayCarMesgActivity.class);
                        intent.putExtra("money", price);
                        intent.putExtra("order", ordersn);
                        intent.putExtra("type", type);
                        intent.putExtra("infoid", infoid);
                        intent.putExtra("ordername", ordername);
                        startActivity(intent);
                    } else {
                        if ("cvu".equals(orderCategory)) {
                            // An empty userid opens the waiting screen for an open call. A named
                            // driver is stored under cvuorder and cvuinfoid and confirmed through
                            // the cvu destine endpoint.
                            if (StringUtils.isEmpty(userid)) {
                                startActivity(new Intent(context, UserCallSpecialActivity.class).putExtra("order", ordersn).putExtra("cate", "cvu").putExtra("infoid", infoid));
                            } else {
                                UserInfoCache.getInstance(context).setUserInfo("cvuorder", ordersn);
                                UserInfoCache.getInstance(context).setUserInfo("cvuinfoid", infoid);
                                confirmOrder("https://cabs.example/mobile/info/cvu/destine", ordersn, userid, infoid, "cvu");
                            }
                        } else if ("txi".equals(orderCategory)) {
                            if (StringUtils.isEmpty(userid)) {
                                // The taxi waiting screen also receives both trip ends as strings:
                                // LatA/LngA for the origin and LatB/LngB for the destination.
                                startActivity(new Intent(context, UserCallSpecialActivity.class).putExtra("order", ordersn).putExtra("cate", "txi").putExtra("infoid", infoid).putExtra("LatA", String.valueOf(originLat)).putExtra("LngA", String.valueOf(originLng)).putExtra("LngB", String.valueOf(destLng)).putExtra("LatB", String.valueOf(destLat)));
                            } else {
                                UserInfoCache.getInstance(context).setUserInfo("txiorder", ordersn);
                                UserInfoCache.getInstance(context).setUserInfo("txiinfoid", infoid);
                                confirmOrder("https://cabs.example/mobile/info/txi/destine", ordersn, userid, infoid, "txi");
                            }
                        } else if ("cdd".equals(orderCategory)) {
                            if (StringUtils.isEmpty(userid)) {
                                startActivity(new Intent(context, UserCallCddActivity.class).putExtra("order", ordersn).putExtra("infoid", infoid).putExtra("LatA", String.valueOf(originLat)).putExtra("LngA", String.valueOf(originLng)).putExtra("LngB", String.valueOf(destLng)).putExtra("LatB", String.valueOf(destLat)));
                            } else {
                                UserInfoCache.getInstance(context).setUserInfo("cddorder", ordersn);
                                UserInfoCache.getInstance(context).setUserInfo("cddinfoid", infoid);
                                confirmOrder("https://cabs.example/mobile/info/cdd/destine", ordersn, userid, infoid, "cdd");
                            }
                        }

                    }
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }

            }
        });
    }

    /**
     * Books the order for the named driver by posting the order number and user id. On code 0 it
     * shows a toast and opens the matching waiting screen with type "1": UserCallCddActivity for
     * cdd, UserCallSpecialActivity for txi and cvu. Any other code leaves the screen as it is.
     */
    private void confirmOrder(String url, final String orderSn, String userid, final String infoid, final String category) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ordersn", orderSn);
        requestParams.put("userid", userid);
        requestParams.toString();
        HttpHelper.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] header, byte[] errorResponse, Throwable e) {
                ToastUtils.showShort(context, "约单失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {

                for (Header header1 : header) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }

                    }
                }
                String infos = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(infos);
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    ToastUtils.showShort(context, "约单成功，请耐心等待");
                    if ("cdd".equals(category)) {
                        startActivity(new Intent(context, UserCallCddActivity.class).putExtra("type", "1").putExtra("order", orderSn).putExtra("infoid", infoid).putExtra("LatA", String.valueOf(originLat)).putExtra("LngA", String.valueOf(originLng)).putExtra("LngB", String.valueOf(destLng)).putExtra("LatB", String.valueOf(destLat)));
                    } else if ("txi".equals(category) || "cvu".equals(category)) {
                        startActivity(new Intent(context, UserCallSpecialActivity.class).putExtra("type", "1").putExtra("order", orderSn).putExtra("cate", category).putExtra("infoid", infoid).putExtra("LatA", String.valueOf(originLat)).putExtra("LngA", String.valueOf(originLng)).putExtra("LngB", String.valueOf(destLng)).putExtra("LatB", String.valueOf(destLat)));
                    }
                }

            }
        });
    }

    /**
     * Assigns crosswise: the second argument becomes the origin and the first the destination. The
     * swap button passes (originLng, destLng), so origin 120.1 and destination 121.3 become origin
     * 121.3 and destination 120.1.
     */
    private void setLongitudes(double lng1, double lng2) {
        originLng = lng2;
        destLng = lng1;
    }

    /**
     * Same crosswise assignment as setLongitudes, for latitudes.
     */
    private void setLatitudes(double lat1, double lat2) {
        originLat = lat2;
        destLat = lat1;
    }

    /**
     * Like addNearbyItems, but also expands the bottom sheet so the recommended results show at
     * once.
     */
    private void appendItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            nearbyList.add(jsonObject);
        }
        adapter.notifyDataSetChanged();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Asks whether the user has an unpaid order in a cates code ("2" from the edc paths, "4" from
     * the cvu paths). Code 0 with data shows priceText, sets hasUnpaidOrder and records the order.
     * Code 0 without data only clears the flag. Codes 1040 and 404 clear the flag and hide
     * priceText. A failed request changes nothing.
     */
    private void checkUnpaidOrder(String cates) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("cates", cates);
        requestParams.put("member_id", UserInfoCache.getInstance(getActivity()).getUserInfo("fxid"));
        requestParams.put("orderstatus", 0);
        requestParams.toString();
        HttpHelper.post("https://cabs.example/mobile/order/payment/ordersn", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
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
                try {
                    String infos = new String(responseBody);
                    JSONObject jsonObject = JSON.parseObject(infos);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (null != dataObject) {
                            priceText.setVisibility(View.VISIBLE);
                            hasUnpaidOrder = true;
                            orderSn = dataObject.getString("ordersn");
                            orderPrice = dataObject.getString("price");
                            orderInfoId = dataObject.getString("info_id");
                        } else {
                            hasUnpaidOrder = false;
                        }
                    } else if (code == 1040) {
                        hasUnpaidOrder = false;
                        priceText.setVisibility(View.GONE);
                    } else if (code == 404) {
                        hasUnpaidOrder = false;
                        priceText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Crosswise like setLongitudes: the first argument becomes destinationAddress and the second
     * originAddress. After the swap button has swapped the texts, both addresses therefore hold
     * the other end's title text. For rbs or edc with both addresses set, it redraws the category,
     * and message 6 always redraws the route.
     */
    private void setAddressNames(String addr2, String addr1) {
        originAddress = addr1;
        destinationAddress = addr2;
        if ("rbs".equals(category) || "edc".equals(category)) {
            if (!StringUtils.isEmpty(originAddress) && !StringUtils.isEmpty(destinationAddress)) {
                switchCategory(category);
            }
        }
        handler.sendEmptyMessage(6);
    }

    /**
     * Fetches a phone number and opens the dialer with it. gds items are looked up by user_id and
     * all others by id. On code 0 the "data" field is taken as the number.
     */
    private void requestDetail(String id, String url, String category) {
        RequestParams requestParams = new RequestParams();
        if ("gds".equals(category)) {
            requestParams.put("user_id", id);
        } else {
            requestParams.put("id", id);
        }
        HttpHelper.get(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] header, byte[] errorResponse, Throwable e) {}

            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                for (Header header1 : header) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }

                    }
                }
                String infos = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(infos);
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    String mobile = jsonObject.getString("data");
                    dialPhone(mobile);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

        });
    }

    /**
     * Loads trips that match the chosen route into the list. It does nothing until originAddress
     * is set, adds the destination only when one is chosen, and always sends the current time as
     * departure. Page 1 replaces the list and expands the sheet through appendItems; later pages
     * append to it.
     */
    private void loadRecommended(String url) {
        RequestParams requestParams = new RequestParams();
        if (!StringUtils.isEmpty(originAddress)) {

            requestParams.put("olng", Double.valueOf(originLng));
            requestParams.put("olat", Double.valueOf(originLat));
            if (!StringUtils.isEmpty(destinationAddress)) {
                requestParams.put("dlng", Double.valueOf(destLng));
                requestParams.put("dlat", Double.valueOf(destLat));
            }
            requestParams.put("departure", DateUtils2.getNowtime());
            requestParams.toString();
            HttpHelper.get(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {}

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    for (Header header : headers) {
                        if (header.getName().equals("ACCESS-TOKEN")) {
                            if (!StringUtils.isEmpty(header.getValue())) {
                                AppConfig.accessToken = header.getValue();
                            }
                        }
                    }
                    // Hides the shared progress dialog from DialogUtils as soon as any successful
                    // response arrives, before the body is parsed.
                    DialogUtils.hintProgressDialog();
                    String json = new String(responseBody);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getIntValue("code");

                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            JSONArray itemsArray = dataObject.getJSONArray("list");
                            if (itemsArray != null && itemsArray.size() != 0) {
                                if (pageIndex == 1) {
                                    nearbyList.clear();
                                    appendItems(itemsArray);
                                    adapter.setNewData(nearbyList);
                                    // A first page of fewer than 10 items, the page size, means
                                    // there is no next page, so load-more is switched off.
                                    // Example: 7 items turn it off; 10 items leave it on.
                                    if (itemsArray.size() < 10) {
                                        adapter.setEnableLoadMore(false);
                                    }
                                } else {
                                    appendItems(itemsArray);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (pageIndex == 1) {
                                    nearbyList.clear();
                                    adapter.setNewData(nearbyList);
                                    if (itemsArray.size() < 10) {
                                        adapter.setEnableLoadMore(false);
                                    }
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                            }
                        }   else if (code == 1001) {
                            DeviceTokenUtils.gettoken(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Asks one cate's "current" endpoint for at most one item, to learn whether the driver has a
     * trip in progress there. The first cate that answers with a trip raises carpoolPage to 2,
     * sets carpoolFlag and opens the driver center for that cate. Later cates with trips only
     * raise the counter further, and empty answers, errors and failures count towards
     * onCarpoolEmpty.
     */
    private void checkCurrentCarpool(String url, final String cate) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", 1);
        requestParams.put("pagesize", 1);
        HttpHelper.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onCarpoolEmpty();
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
                try {
                    String json = new String(responseBody);
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray itemsArray = dataObject.getJSONArray("list");
                        if (itemsArray != null && itemsArray.size() != 0) {
                            carpoolPage++;
                            if (carpoolPage == 2) {
                                carpoolFlag = 2;
                                startActivity(new Intent(context, DriverActiivity.class).putExtra("cate", cate).putExtra("startservername", serviceName));
                            }
                        } else {
                            onCarpoolEmpty();
                        }
                    } else {
                        onCarpoolEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCarpoolEmpty();
                }
            }
        });
    }

    /**
     * Counts a cate that answered without a trip, or failed. The driver center opens without a
     * cate once every cate in the list has answered so, in whatever order they arrive, and no
     * trip has been found (carpoolPage still 1). Example: list [edc, txi] with both empty opens
     * it once, from the second answer.
     */
    private void onCarpoolEmpty() {
        carpoolEmpty++;
        if (carpoolEmpty == TypeListCache.getInstance(context).getcurrenList().size() && carpoolPage == 1) {
            startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. NEW_TASK lets the dialer start as its own task.
     */
    private void dialPhone(String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + mobile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Refreshes the nearby markers only while no destination is chosen; with a destination nothing
     * is requested and the route view stays. Cates "3", "6" and "9" send the origin as olng/olat,
     * and the others send it as lng/lat.
     */
    private void loadNearbyMarkers(String url, final String cate) {
        if (StringUtils.isEmpty(destinationAddress)) {
            RequestParams requestParams = new RequestParams();
            if (cate.equals("3")||cate.equals("9")||cate.equals("6")) {
                requestParams.put("olng", Double.valueOf(originLng));
                requestParams.put("olat", Double.valueOf(originLat));
                if (!StringUtils.isEmpty(destinationAddress)) {
                    requestParams.put("dlng", Double.valueOf(destLng));
                    requestParams.put("dlat", Double.valueOf(destLat));
                    requestParams.put("departure", DateUtils2.getNowtime());
                }
            } else {
                requestParams.put("lng", Double.valueOf(originLng));
                requestParams.put("lat", Double.valueOf(originLat));
            }
            if (cate.equals("9")) {
                if (!StringUtils.isEmpty(destinationAddress)) {
                    requestParams.put("dlng", Double.valueOf(destLng));
                    requestParams.put("dlat", Double.valueOf(destLat));
                }
            }
            requestParams.toString();
            HttpHelper.get(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] header, byte[] errorResponse, Throwable e) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                    for (Header header1 : header) {
                        if (header1.getName().equals("ACCESS-TOKEN")) {
                            if (!StringUtils.isEmpty(header1.getValue())) {
                                AppConfig.accessToken = header1.getValue();
                            }

                        }
                    }
                    String json = new String(responseBody);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getIntValue("code");

                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            JSONArray array = dataObject.getJSONArray("list");
                            // The response's "zoom" must parse as an integer. A missing or
                            // non-numeric value throws, the catch below swallows it, and the
                            // markers keep their previous state.
                            zoom = Integer.valueOf(dataObject.getString("zoom"));
                            if (array != null && array.size() != 0) {
                                // A non-empty list replaces infoList and redraws. An empty list
                                // clears both the data and the markers and still applies the new
                                // zoom.
                                infoList.clear();
                                addMarkerInfos(array, cate);
                            } else {
                                infoList.clear();
                                clearMarkers();
                                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                            }
                        }  else if (code == 1001) {
                            DeviceTokenUtils.gettoken(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Adjusts the panels after a destination is chosen or the ends are swapped, without the full
     * reload refreshCategory does. edc shows the list and hides the publish rows. rbs with the
     * second radio, and gds with the second radio, also start list and marker loads. cdd, txi and
     * gds show the publish row only when destinationName is set.
     */
    private void switchCategory(String category) {
        if ("edc".equals(category)) {
            chouTiLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            sendPublishLayout.setVisibility(View.GONE);
            cfgLayout.setVisibility(View.GONE);
            smText.setVisibility(View.VISIBLE);
            smText.setText("↓附近顺风车↓");
            AppConfig.currentCate = "edc";
        } else if ("rbs".equals(category)) {
            radioGroup.setVisibility(View.VISIBLE);
            firstRadioButton.setText("长途客车");
            secondRadioButton.setText("县区客车");
            if (radioIndex == 0) {
                chouTiLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // With the first radio under rbs, the map list is replaced by the embedded ticket
                // page.
                webView.loadUrl("https://m.ly.com/buscooperators/?refid=YOUR_REFID");
            } else {
                chouTiLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                //加载列表数据
                if (!StringUtils.isEmpty(destinationAddress)) {
                    loadRecommended("https://cabs.example/mobile/info/rbs/recommend");
                } else {
                    loadListData("https://cabs.example/mobile/info/rbs/lists", "9");
                }
                loadNearbyMarkers("https://cabs.example/mobile/info/rbs/nearby", "9");
            }
            AppConfig.currentCate = "rbs";
            sendPublishLayout.setVisibility(View.GONE);
            cfgLayout.setVisibility(View.GONE);
            smText.setVisibility(View.VISIBLE);
            smText.setText("↓附近客车↓");
        } else if ("gds".equals(category)) {
            radioGroup.setVisibility(View.VISIBLE);
            firstRadioButton.setText("附近货车");
            secondRadioButton.setText("车找货");
            smText.setText("↓附近客车↓");
            if (radioIndex == 0) {
                AppConfig.currentCate = "gds";
            } else {
                AppConfig.currentCate = "cfg";
                //加载列表数据
                loadRecommended("https://cabs.example/mobile/info/cfg/recommend");
                loadNearbyMarkers("https://cabs.example/mobile/info/cfg/nearby", "6");
            }
            if (StringUtils.isEmpty(destinationName)) {
                sendPublishLayout.setVisibility(View.GONE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.VISIBLE);
            } else {
                sendPublishLayout.setVisibility(View.VISIBLE);
                cfgLayout.setVisibility(View.VISIBLE);
                smText.setVisibility(View.GONE);
            }
            sendPublishText.setText("发布货找车");
        } else if ("cdd".equals(category)) {
            if (StringUtils.isEmpty(destinationName)) {
                sendPublishLayout.setVisibility(View.GONE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.VISIBLE);
                smText.setText("↓附近代驾↓");
            } else {
                sendPublishLayout.setVisibility(View.VISIBLE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.GONE);
            }
        } else if ("cvu".equals(category)) {
            sendPublishLayout.setVisibility(View.GONE);
            cfgLayout.setVisibility(View.GONE);
            smText.setVisibility(View.VISIBLE);
            smText.setText("↓附近快车↓");
        } else if ("txi".equals(category)) {
            if (StringUtils.isEmpty(destinationName)) {
                sendPublishLayout.setVisibility(View.GONE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.VISIBLE);
                smText.setText("↓附近出租车↓");
            } else {
                sendPublishLayout.setVisibility(View.VISIBLE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.GONE);
                smText.setText("↓附近出租车↓");
            }
        }
    }

    /**
     * Requests one page of the nearby list for a cate code and merges it into nearbyList. Cates
     * "3", "6" and "9" send the origin only once originAddress is known; the others always send
     * lng/lat. "9" also sends the destination when one is set. The request asks for 10 items
     * within a distance of 10000.
     */
    private void loadListData(String url, final String category) {
        RequestParams requestParams = new RequestParams();

        if (category.equals("3")||category.equals("9")||category.equals("6")) {
            if (!StringUtils.isEmpty(originAddress)) {
                requestParams.put("olng", Double.valueOf(originLng));
                requestParams.put("olat", Double.valueOf(originLat));
            }

        } else {
            requestParams.put("lng", Double.valueOf(originLng));
            requestParams.put("lat", Double.valueOf(originLat));
        }

        if (category.equals("9")) {
            if (!StringUtils.isEmpty(destinationAddress)) {
                requestParams.put("dlng", Double.valueOf(destLng));
                requestParams.put("dlat", Double.valueOf(destLat));
            }
        }
        requestParams.put("page", pageIndex);
        requestParams.put("pagesize", "10");
        requestParams.put("distance", 10000);
        String url1 = url + requestParams.toString();
        HttpHelper.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] header, byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                for (Header header1 : header) {
                    if (header1.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header1.getValue())) {
                            AppConfig.accessToken = header1.getValue();
                        }

                    }
                }
                String json = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray itemsArray = dataObject.getJSONArray("list");
                        if (itemsArray != null && itemsArray.size() != 0) {
                            // Page 1 replaces the list contents. Later pages append. An empty
                            // later page ends load-more on the adapter.
                            if (pageIndex == 1) {
                                nearbyList.clear();
                                addNearbyItems(itemsArray);
                                adapter.setNewData(nearbyList);
                                if (itemsArray.size() < 10) {
                                    adapter.setEnableLoadMore(false);
                                }
                            } else {
                                addNearbyItems(itemsArray);
                            }
                        } else {
                            if (pageIndex == 1) {
                                nearbyList.clear();
                                adapter.setNewData(nearbyList);
                                if (itemsArray.size() < 10) {
                                    adapter.setEnableLoadMore(false);
                                }
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    }  else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Full switch to a category, run by handler message 2. It sets which of the map list, web
     * page, radio group, title bar and publish rows are visible and stores the category in
     * AppConfig.currentCate. It then starts the list and marker requests for the map categories,
     * plus the unpaid-order check for edc ("2") and cvu ("4"). tra, air, htl and scy only load a
     * web page.
     */
    private void refreshCategory(String category) {
        if ("edc".equals(category)) {
            webView.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.VISIBLE);
            sendPublishLayout.setVisibility(View.GONE);
            cfgLayout.setVisibility(View.GONE);
            smText.setVisibility(View.VISIBLE);
            smText.setText("↓附近顺风车↓");
            // bottomSheetFlag is set here and by the scroll listener.
            bottomSheetFlag = true;
            AppConfig.currentCate = "edc";
            // The marker and list requests run in parallel, and each response updates its own view
            // when it arrives.
            loadNearbyMarkers("https://cabs.example/mobile/info/edc/nearby", "3");
            loadListData("https://cabs.example/mobile/info/edc/lists", "3");
            checkUnpaidOrder("2");
        } else if ("cvu".equals(category)) {
            titleView.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            sendPublishLayout.setVisibility(View.GONE);
            cfgLayout.setVisibility(View.GONE);
            smText.setVisibility(View.VISIBLE);
            smText.setText("↓附近快车↓");
            AppConfig.currentCate = "cvu";
            loadListData("https://cabs.example/mobile/vehicle/lists", "4");
            loadNearbyMarkers("https://cabs.example/mobile/vehicle/nearby", "4");
            checkUnpaidOrder("4");
        } else if ("rbs".equals(category)) {
            firstRadioButton.setText("长途客车");
            secondRadioButton.setText("县区客车");
            // Under rbs, radioIndex 0 shows the web ticket page with its title bar, and 1 shows
            // the map list fed by the rbs endpoints.
            if (radioIndex == 0) {
                titleView.setVisibility(View.VISIBLE);
                outLayout.setVisibility(View.GONE);
                chouTiLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                titleView.setText("汽车票");
                webView.loadUrl("https://m.ly.com/buscooperators/?refid=YOUR_REFID");
            } else {
                titleView.setVisibility(View.GONE);
                outLayout.setVisibility(View.GONE);
                chouTiLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(destinationAddress)) {
                    loadRecommended("https://cabs.example/mobile/info/rbs/recommend");
                } else {
                    loadListData("https://cabs.example/mobile/info/rbs/lists", "9");
                }
                loadNearbyMarkers("https://cabs.example/mobile/info/rbs/nearby", "9");
            }
            AppConfig.currentCate = "rbs";
            sendPublishLayout.setVisibility(View.GONE);
            cfgLayout.setVisibility(View.GONE);
            smText.setVisibility(View.VISIBLE);
            smText.setText("↓附近客车↓");
        } else if ("gds".equals(category)) {
            titleView.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
            chouTiLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            firstRadioButton.setText("附近货车");
            secondRadioButton.setText("车找货");
            // Under gds, the first radio loads the goods-van endpoints as "gds" and the second
            // loads the cfg endpoints as "cfg". The choice is recorded in AppConfig.currentCate
            // for the list click handlers.
            if (radioIndex == 0) {
                AppConfig.currentCate = "gds";
                loadListData("https://cabs.example/mobile/goodsvan/lists", "15");
                loadNearbyMarkers("https://cabs.example/mobile/goodsvan/nearby", "15");
            } else {
                AppConfig.currentCate = "cfg";
                loadListData("https://cabs.example/mobile/info/cfg/lists", "6");
                loadNearbyMarkers("https://cabs.example/mobile/info/cfg/nearby", "6");
            }
            if (StringUtils.isEmpty(destinationName)) {
                sendPublishLayout.setVisibility(View.GONE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.VISIBLE);
                smText.setText("↓附近货车↓");
            } else {
                sendPublishLayout.setVisibility(View.VISIBLE);
                cfgLayout.setVisibility(View.VISIBLE);
                smText.setVisibility(View.GONE);
            }
            sendPublishText.setText("发布货找车");
        } else if ("txi".equals(category)) {
            titleView.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            AppConfig.currentCate = "txi";
            if (StringUtils.isEmpty(destinationName)) {
                sendPublishLayout.setVisibility(View.GONE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.VISIBLE);
                smText.setText("↓附近出租车↓");
            } else {
                sendPublishLayout.setVisibility(View.VISIBLE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.GONE);
                smText.setText("↓附近出租车↓");
            }
            sendPublishText.setText("呼叫出租车");
            loadListData("https://cabs.example/mobile/taxi/lists", "8");
            loadNearbyMarkers("https://cabs.example/mobile/taxi/nearby", "8");
        } else if ("cdd".equals(category)) {
            titleView.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            AppConfig.currentCate = "cdd";
            loadListData("https://cabs.example/mobile/driver/lists", "5");
            loadNearbyMarkers("https://cabs.example/mobile/driver/nearby", "5");
            if (StringUtils.isEmpty(destinationName)) {
                sendPublishLayout.setVisibility(View.GONE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.VISIBLE);
                smText.setText("↓附近代驾↓");
            } else {
                sendPublishLayout.setVisibility(View.VISIBLE);
                cfgLayout.setVisibility(View.GONE);
                smText.setVisibility(View.GONE);
                smText.setText("↓附近代驾↓");
            }
            sendPublishText.setText("呼叫代驾");
        } else if ("tra".equals(category)) {
            titleView.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // For a logged-in user, the train page URL also carries the stored fxid as its token
            // parameter.
            if (CommonUtils.checkLogin(context)) {
                webView.loadUrl("https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REFID&token="
                        + UserInfoCache.getInstance(context).getUserInfo("fxid"));
            } else {
                webView.loadUrl("https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REFID");
            }
        } else if ("air".equals(category)) {
            titleView.setVisibility(View.VISIBLE);
            outLayout.setVisibility(View.GONE);
            titleView.setText("机票预订");
            radioGroup.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("https://m.ly.com/flightnew?refid=YOUR_REFID");
        } else if ("htl".equals(category)) {
            titleView.setVisibility(View.VISIBLE);
            outLayout.setVisibility(View.GONE);
            titleView.setText("酒店预订");
            radioGroup.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("https://m.ly.com/hotel/?refid=YOUR_REFID");
        } else if ("scy".equals(category)) {
            titleView.setVisibility(View.VISIBLE);
            outLayout.setVisibility(View.GONE);
            titleView.setText("景点门票");
            radioGroup.setVisibility(View.GONE);
            chouTiLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("https://m.ly.com/scenery/?refid=YOUR_REFID");
        }
    }

    /**
     * Builds a new GeocodeSearch on each call and asks for the address within 200 m of centerPos;
     * the answer arrives in onRegeocodeSearched. The query reads centerPos, not the latLng
     * argument; onCameraChangeFinish passes centerPos itself, so the two agree there.
     */
    public void Geo(LatLng latLng) {
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(centerPos.latitude, centerPos.longitude), 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_home_car, container, false);
    }

    /**
     * The order matters: context must exist before any view setup, and mapView.onCreate must
     * receive the saved state before getMap is used. initViews must come before initMap, because
     * startLocation shows the progress dialog that initViews creates. setupItemClick needs the
     * adapter, and setupScrollLoad needs bottomSheetScroll.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        mapView = (MapView) getView().findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        pageState = "1";
        initViews();
        initWebView();
        initMap();
        setupItemClick();
        setupScrollLoad();
    }

    private void initViews() {

        // Runs first because the tab loop below reads cates. With cached cates the tabs are built
        // right here; otherwise loadCates fills cates later and handler message 8 rebuilds the
        // tabs.
        setupCategories();
        chouTiLayout = (CoordinatorLayout) getView().findViewById(R.id.cl_chouti);
        mapContainer = (MapContainerTwo) getView().findViewById(R.id.map_container);
        mapContainer.setScrollView(chouTiLayout);
        radioGroup = (RadioGroup) getView().findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new CheckedChangeListener());
        firstRadioButton = (RadioButton) getView().findViewById(R.id.rb1);
        secondRadioButton = (RadioButton) getView().findViewById(R.id.rb2);
        // The first radio starts checked, with radioIndex 0 to match, and the group stays hidden
        // until an rbs or gds tab shows it.
        radioGroup.check(R.id.rb1);
        radioIndex = 0;
        radioGroup.setVisibility(View.GONE);
        routeContentView = (TextView) getView().findViewById(R.id.route_content);
        regionView = (TextView) getView().findViewById(R.id.tv_region);
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        outLayout = (RelativeLayout) getView().findViewById(R.id.rl_out);

        sendPublishLayout = (RelativeLayout) getView().findViewById(R.id.rl_sendpublish);
        smText = (TextView) getView().findViewById(R.id.tv_sm);
        cfgLayout = (RelativeLayout) getView().findViewById(R.id.rl_cfg);
        priceText = (TextView) getView().findViewById(R.id.tv_price);
        travelText = (TextView) getView().findViewById(R.id.tv_travel);
        priceText.setOnClickListener(this);
        travelText.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        driverText = (TextView) getView().findViewById(R.id.tv_driver);
        depositText = (TextView) getView().findViewById(R.id.tv_baojin);
        locationButton = (ImageView) getView().findViewById(R.id.iv_backloction);
        locationButton.setOnClickListener(this);

        driverText.setOnClickListener(this);
        depositText.setOnClickListener(this);
        spreadImage = (ImageView) getView().findViewById(R.id.iv_zf);
        spreadImage.setOnClickListener(this);
        category = "edc";
        AppConfig.currentCate = "edc";
        // The label depends on whether the string form of the enter list contains the category
        // name. Because this is a substring test, any entry whose text contains the name counts.
        if (TypeListCache.getInstance(context).getenterList().toString().contains(category)) {
            driverText.setText("司机\n中心");
        } else {
            driverText.setText("车辆\n入驻");
        }
        bottomSheetScroll = (NestedScrollView) getView().findViewById(R.id.bottom_sheet);
        geocodeSearch = new GeocodeSearch(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling the spinner only dismisses it. The location request keeps running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        tabLayout = (TabLayout) getView().findViewById(R.id.tl_top_indicator);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < cates.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(cates.get(i).getValue()), i);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handler.sendEmptyMessage(7);
                adapter.notifyDataSetChanged();
                adapter.loadMoreEnd(false);
                priceText.setVisibility(View.GONE);
                pageIndex = 1;
                // 29 keeps the counter off 2 and 100, the values at which onRegeocodeSearched
                // returns early. The next usable result raises it to 30 and is processed.
                regeoCount = 29;
                geoCount = 1;
                // Tabs are added in cates order, so the tab position indexes cates directly.
                category = cates.get(tab.getPosition()).getName();
                if (TypeListCache.getInstance(context).getenterList().toString().contains(category)) {
                    driverText.setText("司机\n中心");
                } else {
                    if (category.equals("cdd")) {
                        driverText.setText("代驾\n入驻");
                    } else {
                        driverText.setText("车辆\n入驻");

                    }
                }
                if (category.equals("rbs")) {
                    radioGroup.setVisibility(View.VISIBLE);
                    firstRadioButton.setText("长途客车");
                    secondRadioButton.setText("县区客车");
                } else if (category.equals("gds")) {
                    radioGroup.setVisibility(View.VISIBLE);
                    firstRadioButton.setText("附近货车");
                    secondRadioButton.setText("车找货");
                } else {
                    radioGroup.setVisibility(View.GONE);
                }
                infoList.clear();
                nearbyList.clear();
                if (StringUtils.isEmpty(originName)) {
                    recenterIfNeeded();
                    // The origin is reset to the first fix whether or not originName was empty.
                    originLng = myLng;
                    originLat = myLat;
                    originName = locatedName;
                }
                originLng = myLng;
                originLat = myLat;
                originName = locatedName;

                handler.sendEmptyMessage(1);
                LatLng position = new LatLng(myLat, myLng);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLat, myLng)));
                // infoList was just cleared, so showMarkers returns at once. The new markers come
                // from the loads that message 2 starts.
                showMarkers(position);
                // The destination is cleared before message 2 runs refreshCategory, so
                // loadNearbyMarkers is not skipped as it would be with a destination set.
                destinationName = "";
                destinationAddress = "";
                endText.setText("");
                // Messages 7, 1 and 2 run after this listener returns, in the order sent: the map
                // is cleared before refreshCategory starts new requests.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        bottomSheetView = getView().findViewById(R.id.bottom_sheet);
        recyclerView = (RecyclerView) bottomSheetView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color);
        recyclerView.addItemDecoration(itemDecoration);
        // Load-more is enabled here, but paging actually runs from the NestedScrollView listener
        // in setupScrollLoad. The adapter's own load-more callback does nothing.
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        // The sheet starts collapsed and cannot be swiped away. appendItems and the rbs publish
        // button expand it.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setHideable(false);
        startText = (TextView) getView().findViewById(R.id.et_start);
        endText = (TextView) getView().findViewById(R.id.et_end);
        sendPublishText = (TextView) getView().findViewById(R.id.tv_sendpublish);
        cfgText = (TextView) getView().findViewById(R.id.tv_cfg);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        sendPublishText.setOnClickListener(this);
        cfgText.setOnClickListener(this);
        getView().findViewById(R.id.iv_replace).setOnClickListener(this);
    }

    /**
     * Required by RequestLoadMoreListener. Further pages are requested from setupScrollLoad
     * instead.
     */
    @Override
    public void onLoadMoreRequested() {}

    /**
     * The adapter wraps nearbyList itself, so the loaders update the list by changing nearbyList
     * and notifying the adapter. The method also stores the adapter in the field.
     */
    private CarNewAdapter createAdapter() {
        adapter = new CarNewAdapter(nearbyList);
        return adapter;
    }

    /**
     * Adds the start and end icons at startPoint and endPoint, with one options object
     * repositioned between the two adds. Both are recorded in markers so clearMarkers can remove
     * them.
     */
    private void addStartEndMarkers() {
        MarkerOptions startMarker = new MarkerOptions();
        startMarker.position(CoordinateUtils.convertToLatLng(startPoint));
        startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
        tempMarker = aMap.addMarker(startMarker);
        markers.add(tempMarker);
        startMarker.position(CoordinateUtils.convertToLatLng(endPoint));
        startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.end));
        tempMarker = aMap.addMarker(startMarker);
        markers.add(tempMarker);
    }

    /**
     * Creates a new RouteSearch each time message 6 runs. Its results arrive in
     * onDriveRouteSearched.
     */
    private void initRouteSearch() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * On the first call it takes the map, registers the camera listener, hides the zoom buttons
     * and starts the one-shot location request.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            startLocation();
        }
        // The click listener opens a detail screen for cates "1", "2", "3" and "6", keyed by the
        // marker id stored in MarkerInfo. The other cates open nothing. Returning false lets the
        // map run its default click handling as well.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The exact class of the attached object is compared, so markers without a
                // MarkerInfo, such as the start, end and centre markers, are ignored.
                if (marker.getObject() != null && marker.getObject().getClass().equals(MarkerInfo.class)) {
                    MarkerInfo infoBean = (MarkerInfo) marker.getObject();
                    String cate = infoBean.getCate();
                    if ("1".equals(cate)) {
                        startActivity(new Intent(context, PersonForCarDetailActivity.class).putExtra("id", infoBean.getMarkerId()).putExtra("type", "1"));
                    } else if ("2".equals(cate)) {
                        startActivity(new Intent(context, CarForPersonDetailActivity.class).putExtra("id", infoBean.getMarkerId()));
                    } else if ("3".equals(cate)) {
                        //每日出行
                        startActivity(new Intent(context, EveryDayDetailActivity.class).putExtra("id", infoBean.getMarkerId()).putExtra("type", "1"));
                    } else if ("4".equals(cate)) {
                        //快车
                    } else if ("5".equals(cate)) {
                        //代驾
                    } else if ("6".equals(cate)) {
                        //车找货
                        startActivity(new Intent(context, CarForGoodsDetail.class).putExtra("id", infoBean.getMarkerId()));
                    } else if ("15".equals(cate)) {
                        //货车
                    }

                }
                return false;
            }
        });
    }

    /**
     * Fetches the category list. On code 0 it stores the whole response under "cates" so
     * setupCategories can read it on the next start, appends each name/value pair to cates and
     * posts message 8 so the handler rebuilds the tabs.
     */
    private void loadCates() {
        HttpHelper.get("https://cabs.example/mobile/info/cates", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }

                    }
                }
                try {
                    String json = new String(responseBody);
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("cates", json);
                        CatesBean catesBean;
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.size(); i++) {
                            catesBean = new CatesBean();
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            catesBean.setName(jsonObject2.getString("name"));
                            catesBean.setValue(jsonObject2.getString("value"));
                            cates.add(catesBean);
                        }
                        handler.sendEmptyMessage(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills cates from the cached response when one exists, or starts loadCates when the cache is
     * empty. A cached response with a non-zero code, or one that fails to parse, leaves cates
     * empty and no request is made.
     */
    private void setupCategories() {
        cates = new ArrayList<>();
        String catesJson = UserInfoCache.getInstance(context).getUserInfo("cates");
        if (!StringUtils.isEmpty(catesJson)) {
            try {
                JSONObject jsonObject = JSON.parseObject(catesJson);
                int code = jsonObject.getIntValue("code");

                if (code == 0) {
                    CatesBean catesBean;
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.size(); i++) {
                        catesBean = new CatesBean();
                        JSONObject jsonObject2 = array.getJSONObject(i);
                        catesBean.setName(jsonObject2.getString("name"));
                        catesBean.setValue(jsonObject2.getString("value"));
                        cates.add(catesBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadCates();
        }
    }

    /**
     * Removes only the markers recorded in markers. Other map objects, such as the centre marker
     * and route overlays, are left in place.
     */
    private void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Plays a 10 ms linear scale from 0 to 1 on the centre marker, once it exists.
     */
    private void animateCenterMarker() {
        if (centerMarker != null) {
            Animation markerAnimation = new ScaleAnimation(0, 1, 0, 1);
            markerAnimation.setInterpolator(new LinearInterpolator());
            markerAnimation.setDuration(10);
            centerMarker.setAnimation(markerAnimation);
            centerMarker.startAnimation();
        }
    }

    /**
     * Requests a single high-accuracy fix with address details, a 3000 ms HTTP timeout and no
     * cached location. It shows the spinner, which onLocationChanged dismisses when the result
     * arrives.
     */
    private void startLocation() {
        progressDialog.show();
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
     * Bounces the screen marker: it projects the marker to screen coordinates, raises the point by
     * 125 dp, converts it back to a map position and animates towards that position for 600 ms.
     */
    private void animateScreenMarker() {
        if (screenMarker != null) {
            LatLng target = screenMarker.getPosition();
            Projection proj = aMap.getProjection();
            Point targetPoint = proj.toScreenLocation(target);
            targetPoint.y -= dpToPx(context, 125);
            LatLng targetLatlng = proj.fromScreenLocation(targetPoint);

            TranslateAnimation translateAnimation = new TranslateAnimation(targetLatlng);
            // The curve rises from 0 to 0.5 and falls back to 0, so the marker goes up and returns
            // to where it started. Examples: input 0.25 gives 0.5 - 2*0.0625 = 0.375; input 1.0
            // gives 0.5 - sqrt(0.5*0.5) = 0.
            translateAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    if (input <= 0.5) {
                        return (float) (0.5 - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            translateAnimation.setDuration(600);
            screenMarker.setAnimation(translateAnimation);
            screenMarker.startAnimation();
        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    /**
     * Loads the user's unstarted trips across all cates (cates 0), first page of 10. On code 0 it
     * shows the count on travelText and keeps the first trip's info id and cate for the tv_travel
     * click. An empty list, 1040 or 404 hides the text.
     */
    private void loadUnstartTravel() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("cates", 0);
        requestParams.put("member_id", UserInfoCache.getInstance(getActivity()).getUserInfo("fxid"));
        requestParams.put("page", 1);
        requestParams.put("pagesize", 10);
        requestParams.toString();
        HttpHelper.get("https://cabs.example/mobile/info/unstart", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }

                    }
                }
                try {
                    String json = new String(responseBody);
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        unstartCount = dataObject.getString("count");
                        JSONArray array = dataObject.getJSONArray("list");
                        if (array == null || array.size() == 0) {
                            travelText.setVisibility(View.GONE);
                        } else {
                            travelText.setVisibility(View.VISIBLE);
                            travelText.setText("您有" + unstartCount + "条未出行行程  点击查看");
                            JSONObject returnObject = array.getJSONObject(0);
                            travelInfoId = returnObject.getString("info_id");
                            travelCate = returnObject.getString("cates");
                        }
                    }  else if (code == 1040) {
                        travelText.setVisibility(View.GONE);
                    }   else if (code == 404) {
                        travelText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the next list page when the bottom sheet's scroll view reaches its end.
     */
    private void setupScrollLoad() {
        bottomSheetScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the sheet is scrolled to the bottom
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // Posted with no delay, so the page request runs after the current scroll
                    // callback has returned.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Fewer than 10 items in the adapter means the first page was not
                            // full, so there is nothing more to fetch. Past page 1 the adapter is
                            // told load-more has ended.
                            if (adapter.getData().size() < 10) {
                                if (pageIndex != 1) {
                                    adapter.loadMoreEnd(true);
                                }
                            } else {
                                // pageIndex is raised before the request, so loadListData asks for
                                // the next page. cvu raises it but sends no request. rbs pages
                                // through the lists address, or the recommend address once a
                                // destination is set.
                                pageIndex = pageIndex + 1;
                                if ("edc".equals(category)) {
                                    bottomSheetFlag = true;
                                    AppConfig.currentCate = "edc";
                                    loadListData("https://cabs.example/mobile/info/edc/lists", "3");
                                } else if ("cvu".equals(category)) {
                                    AppConfig.currentCate = "cvu";
                                } else if ("rbs".equals(category)) {
                                    AppConfig.currentCate = "rbs";
                                    if (StringUtils.isEmpty(destinationAddress)) {
                                        loadListData("https://cabs.example/mobile/info/rbs/lists", "9");
                                    } else {
                                        loadListData("https://cabs.example/mobile/info/rbs/recommend", "9");
                                    }
                                } else if ("txi".equals(category)) {
                                    AppConfig.currentCate = "txi";
                                    loadListData("https://cabs.example/mobile/taxi/lists", "8");
                                } else if ("cdd".equals(category)) {
                                    AppConfig.currentCate = "cdd";
                                    loadListData("https://cabs.example/mobile/driver/lists", "5");
                                } else if ("gds".equals(category)) {
                                    if (radioIndex == 0) {
                                        AppConfig.currentCate = "gds";
                                        loadListData("https://cabs.example/mobile/goodsvan/lists", "15");
                                    } else {
                                        AppConfig.currentCate = "cfg";
                                        loadListData("https://cabs.example/mobile/info/cfg/lists", "6");
                                    }
                                }
                                // Marks the adapter's load-more as complete right after the
                                // request is sent, not when the response arrives.
                                adapter.loadMoreComplete();
                            }
                        }
                    }, 0);
                }
            }
        });
    }

    /**
     * Moves the camera back to the first fix and redraws the markers, but only while pageState is
     * "2".
     */
    private void recenterIfNeeded() {
        if ("2".equals(pageState)) {
            LatLng position = new LatLng(myLat, myLng);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLat, myLng)));
            showMarkers(position);
        }
    }

    /**
     * Loads the service name passed to the driver center, then checks each cate in the current
     * list. An empty list opens the driver center straight away. tv_driver resets carpoolPage,
     * carpoolFlag and carpoolEmpty before each call.
     */
    private void loadServiceAndStart() {
        HttpHelper.get("https://cabs.example/mobile/client/service", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String infos = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(infos);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            serviceName = data.getString("name");
                        }

                        if (ListUtils.notEmpty(TypeListCache.getInstance(context).getcurrenList())) {
                            for (int i = 0; i < TypeListCache.getInstance(context).getcurrenList().size(); i++) {
                                // Entries of the current list may carry double quotes, so they are
                                // removed before the names are compared.
                                String list = TypeListCache.getInstance(context).getcurrenList().get(i).replace("\"", "");
                                // lastCarpoolCate is always the final list entry.
                                lastCarpoolCate = TypeListCache.getInstance(context).getcurrenList().get(TypeListCache.getInstance(context).getcurrenList().size() - 1).replace("\"", "");
                                if (carpoolFlag == 2) {
                                    break;
                                } else {
                                    if ("edc".equals(list)) {
                                        checkCurrentCarpool("https://cabs.example/mobile/carpool/current", "edc");
                                        try {
                                            // Pauses the calling thread for 500 ms after the edc
                                            // check and before the checks for later cates are
                                            // sent.
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else if ("txi".equals(list)) {
                                        checkCurrentCarpool("https://cabs.example/mobile/taxi/current", "txi");
                                    } else if ("cdd".equals(list)) {
                                        checkCurrentCarpool("https://cabs.example/mobile/driver/current", "cdd");
                                    } else if ("cvu".equals(list)) {
                                        checkCurrentCarpool("https://cabs.example/mobile/vehicle/current", "cvu");
                                    }

                                }
                            }
                        } else {
                            // With no current list, the driver center opens without a cate.
                            startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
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
     * Restores the title bar text for the web-page tabs. rbs shows its title only when the first
     * radio is checked, and tra hides both the title and the back bar.
     */
    private static void updateTitleForCategory() {
        if ("rbs".equals(category)) {
            radioGroup.setVisibility(View.VISIBLE);
            firstRadioButton.setText("长途客车");
            secondRadioButton.setText("县区客车");
            if (radioIndex == 0) {
                titleView.setVisibility(View.VISIBLE);
                outLayout.setVisibility(View.GONE);
                titleView.setText("汽车票");
            }
        } else if ("tra".equals(category)) {
            titleView.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
        } else if ("air".equals(category)) {
            titleView.setText("机票预订");
        } else if ("htl".equals(category)) {
            titleView.setText("酒店预订");
        } else if ("scy".equals(category)) {
            titleView.setText("景点门票");
        }
    }

    private void initWebView() {
        webView = (MyWebView) getView().findViewById(R.id.mwebview);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript, DOM storage and the app cache are enabled for the embedded pages. On API 21
        // and later, mixed http/https content follows the compatibility mode.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置web视图客户端
        WebViewClient webViewClient = new WebViewClient() {
            // On every history update it increments pageIndex, the same field the list paging
            // uses, and at 2 it clears the web history. The second block then sets both bars in
            // every case: with earlier history entries the back bar shows, and otherwise the title
            // bar does.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                pageIndex = pageIndex + 1;
                if (pageIndex == 2) {
                    view.clearHistory();
                    titleView.setVisibility(View.VISIBLE);
                    outLayout.setVisibility(View.GONE);
                    updateTitleForCategory();
                } else {
                    titleView.setVisibility(View.GONE);
                    outLayout.setVisibility(View.VISIBLE);
                }
                if (webView.copyBackForwardList().getCurrentIndex() > 0) {
                    titleView.setVisibility(View.GONE);
                    outLayout.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    outLayout.setVisibility(View.GONE);
                    updateTitleForCategory();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // The two app payment schemes are handed to an outside app through a VIEW intent and
            // return true, so the web view does not try to load them. A device with no matching
            // app only logs the exception. All other URLs follow the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;

                if (url.startsWith("weixin://wap/pay?")) {// 如果是微信
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("alipays://platformapi")) {// 如果是支付宝
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }

        };
        webView.setWebViewClient(webViewClient);
        // While a finger is down or moving on the page, the bottom-sheet scroll view is told not
        // to intercept the touch, so the page can scroll. Lifting the finger allows interception
        // again. Returning false leaves each event to the web view.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    bottomSheetScroll.requestDisallowInterceptTouchEvent(false);
                } else {
                    bottomSheetScroll.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });
    }

    /**
     * Called for key presses by the hosting screen. Back walks the web history while it has
     * earlier entries; otherwise it notifies the listener and restores the title bar. It returns
     * true for every key code.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.copyBackForwardList().getCurrentIndex() > 0) {
                webView.goBack();
                titleView.setVisibility(View.GONE);
                outLayout.setVisibility(View.VISIBLE);
            } else {
                if (nearClickListener != null) nearClickListener.onNearClick();
                titleView.setVisibility(View.VISIBLE);
                outLayout.setVisibility(View.GONE);
                updateTitleForCategory();
            }
        }
        return true;
    }

    /**
     * Publishes a passenger-looking-for-car trip from the current origin to the given destination
     * at the given departure. A spinner shows while the request is in flight. On code 0 it opens
     * the new trip's detail screen by "infoid" and clears the end text.
     */
    private void publishPersonForCar(String departure, String destination) {
        DialogUtils.showProgressDialog(getActivity(), "请稍等...", false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("origin", originName);
        requestParams.put("olng", Double.valueOf(originLng));
        requestParams.put("olat", Double.valueOf(originLat));
        requestParams.put("destination", destinationName);
        requestParams.put("dlng", Double.valueOf(destLng));
        requestParams.put("dlat", Double.valueOf(destLat));
        requestParams.put("departure", departure);
        requestParams.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
        requestParams.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));
        requestParams.put("oname", originAddress);
        requestParams.put("dname", destination);
        requestParams.toString();
        HttpHelper.post("https://cabs.example/mobile/info/pfc/publish", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DialogUtils.hintProgressDialog();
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
                DialogUtils.hintProgressDialog();
                try {
                    String json = new String(responseBody);
                    JSONObject object = JSON.parseObject(json);
                    int code = object.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String infoId = data.getString("infoid");
                        Intent intent = new Intent();
                        intent.setClass(context, PersonForCarDetailActivity.class);
                        intent.putExtra("id", infoId);
                        startActivity(intent);
                        endText.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the buttons inside list rows. Any tap first sets pageState to "3", which makes
     * recenterIfNeeded and the back-to-location button do nothing until message 2 sets "2" again.
     * A user who is not logged in goes to login, and one without mobile_bind "1" goes to phone
     * binding.
     */
    private void setupItemClick() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                pageState = "3";
                if (!CommonUtils.checkLogin(context)) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                    switch (view.getId()) {
                        case R.id.tv_share:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                String type = item.getString("types");
                                String id = item.getString("id");
                                String title;
                                // Types "2", "4" and "5" get a daily title with "dptime", except
                                // type "5" with duration "0", which gets a single formatted
                                // departure date like all other types.
                                if ("2".equals(type) || "4".equals(type) || "5".equals(type)) {
                                    if (item.getString("duration").equals("0") && "5".equals(type)) {
                                        title = "[车找人]" + DateUtils2.getTime22(item.getString("departure")) + " 从 " + item.getString("origin") + " 到 " + item.getString("destination");
                                    } else {
                                        title = "[车找人] 每天 " + item.getString("dptime") + " 从 " + item.getString("origin") + " 到 " + item.getString("destination");
                                    }

                                } else {
                                    title = "[车找人] " + DateUtils2.getTime22(item.getString("departure")) + " 从 " + item.getString("origin") + " 到 " + item.getString("destination");
                                }
                                showShareDialog(title, id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.tv_call:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                String driverId = item.getString("driver_id");
                                // Calls this row's driver through the cdd publish endpoint. A
                                // non-empty driver id makes createOrder confirm that driver
                                // directly once the order exists.
                                validateAndPublish("https://cabs.example/mobile/info/cdd/publish", driverId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.tv_edccall:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                String memberid = item.getString("member_id");
                                if (AppConfig.currentCate.equals("edc")) {
                                    // Booking one's own trip is refused by comparing the stored
                                    // fxid with the row's member_id.
                                    if (UserInfoCache.getInstance(context).getUserInfo("fxid").equals(memberid)) {
                                        ToastUtils.showShort(context, "不能约自己");
                                        return;
                                    }
                                    try {
                                        // Copies the row into a FreeLineBean for the waiting
                                        // screen. A missing or non-numeric coordinate throws
                                        // before the screen opens, and the inner catch swallows
                                        // it.
                                        FreeLineBean freeLineBean = new FreeLineBean();
                                        freeLineBean.setId(item.getString("id"));
                                        freeLineBean.setUser_id(item.getString("user_id"));
                                        freeLineBean.setDptime(item.getString("dptime"));
                                        freeLineBean.setOrigin(item.getString("origin"));
                                        freeLineBean.setOname(item.getString("oname"));
                                        freeLineBean.setDestination(item.getString("destination"));
                                        freeLineBean.setDuration(item.getString("duration"));
                                        freeLineBean.setDeparture(item.getString("departure"));
                                        freeLineBean.setDname(item.getString("dname"));
                                        freeLineBean.setOlng(Double.valueOf(item.getString("olng")));
                                        freeLineBean.setOlat(Double.valueOf(item.getString("olat")));
                                        freeLineBean.setDlng(Double.valueOf(item.getString("dlng")));
                                        freeLineBean.setDlat(Double.valueOf(item.getString("dlat")));
                                        startActivity(new Intent(context, WaiteDriverActivity.class).putExtra("freeLineBean", freeLineBean));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (AppConfig.currentCate.equals("cfg")) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case R.id.rl_phone:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                String id = item.getString("id");

                                // edc and cfg rows have their own telephone endpoints. Passing ""
                                // as category makes requestDetail send the row's "id".
                                if (AppConfig.currentCate.equals("edc")) {
                                    requestDetail(id, "https://cabs.example/mobile/info/edc/telephone", "");
                                } else if (AppConfig.currentCate.equals("cfg")) {
                                    requestDetail(id, "https://cabs.example/mobile/info/cfg/telephone", "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case R.id.tv_cvucall:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                String id = item.getString("user_id");
                                // The same button books the row's driver as cvu or txi, depending
                                // on the selected tab.
                                if ("cvu".equals(category)) {
                                    validateAndPublish("https://cabs.example/mobile/info/cvu/publish", id);
                                } else if ("txi".equals(category)) {
                                    validateAndPublish("https://cabs.example/mobile/info/txi/publish", id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.tv_rbscall:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                String id = item.getString("id");
                                requestDetail(id, "https://cabs.example/mobile/info/rbs/telephone", "rbs");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            break;
                        case R.id.tv_pay:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                BusLineBean busLineBean = new BusLineBean();
                                busLineBean.setId(item.getString("id"));
                                busLineBean.setOrigin(item.getString("origin"));
                                busLineBean.setDestination(item.getString("destination"));
                                busLineBean.setOlng(Double.valueOf(item.getString("olng")));
                                busLineBean.setOlat(Double.valueOf(item.getString("olat")));
                                busLineBean.setDlng(Double.valueOf(item.getString("dlng")));
                                busLineBean.setDlat(Double.valueOf(item.getString("dlat")));
                                List<String> waystationList = new ArrayList<String>();
                                JSONArray waystationArray = item.getJSONArray("waystation");
                                // Blank stops are dropped. Without a waystation array, the bean's
                                // stop list is never set.
                                if (waystationArray != null && waystationArray.size() > 0) {
                                    for (int a = 0; a < waystationArray.size(); a++) {
                                        if (!StringUtils.isEmpty(waystationArray.get(a).toString())) {
                                            waystationList.add(waystationArray.get(a).toString());
                                        }
                                    }
                                    busLineBean.setWaystation(waystationList);
                                }
                                busLineBean.setDptime(item.getString("dptime"));
                                busLineBean.setWayprice(item.getString("wayprice"));
                                busLineBean.setWaytime(item.getString("waytime"));
                                startActivity(new Intent(context, BuyTicketActivity.class).putExtra("busLineBean", busLineBean));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case R.id.tv_telgdsdriver:
                            try {
                                JSONObject item = (JSONObject) adapter.getData().get(position);
                                String userid = item.getString("user_id");
                                // Goods-van rows are looked up by user_id, which requestDetail
                                // selects with the "gds" category.
                                requestDetail(userid, "https://cabs.example/mobile/info/gds/telephone", "gds");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        default:
                            break;
                    }
                } else {
                    startActivity(new Intent(context, LoginBindActivity.class));
                }

            }
        });
    }

    /**
     * Switches between the two sub-lists of rbs and gds. Both cases reset paging and the
     * destination, recentre on the first fix, clear the map (message 7) and reload (message 2).
     * radioIndex is set before message 2 runs, so refreshCategory sees the new choice. Outside
     * rbs, AppConfig.currentCate becomes "gds" or "cfg".
     */
    class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb1:
                    pageIndex = 1;
                    radioIndex = 0;
                    destinationAddress = "";
                    destinationName = "";
                    endText.setText("");
                    handler.sendEmptyMessage(7);
                    handler.sendEmptyMessage(2);
                    LatLng position = new LatLng(myLat, myLng);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLat, myLng)));
                    showMarkers(position);
                    if (!"rbs".equals(category)) {
                        AppConfig.currentCate = "gds";
                    }
                    break;
                case R.id.rb2:
                    // Only the second radio empties the data lists and ends load-more before the
                    // reload.
                    infoList.clear();
                    nearbyList.clear();
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreEnd(false);
                    pageIndex = 1;
                    radioIndex = 1;
                    if (!"rbs".equals(category)) {
                        AppConfig.currentCate = "cfg";
                    }
                    destinationAddress = "";
                    destinationName = "";
                    endText.setText("");
                    handler.sendEmptyMessage(7);
                    handler.sendEmptyMessage(2);
                    LatLng position2 = new LatLng(myLat, myLng);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLat, myLng)));
                    showMarkers(position2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resumes the map, then refreshes the driver button label. For a logged-in user it rechecks
     * unpaid orders on edc and cvu (hiding the price note on other tabs) and reloads unstarted
     * trips, so they reflect changes made in other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        try {
            if (TypeListCache.getInstance(context).getenterList().toString().contains(category)) {
                driverText.setText("司机\n中心");
            } else {
                if ("cdd".equals(category)) {
                    driverText.setText("代驾\n入驻");
                } else {
                    driverText.setText("车辆\n入驻");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取未出行的行程
        if (CommonUtils.checkLogin(context)) {
            if ("edc".equals(category)) {
                checkUnpaidOrder("2");
            } else if ("cvu".equals(category)) {
                checkUnpaidOrder("4");
            } else {
                priceText.setVisibility(View.GONE);
            }
            loadUnstartTravel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Stops and releases the location client before destroying the map view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        mapView.onDestroy();
    }

    /**
     * Handles the one-shot fix. On success it moves the camera to the fix at zoom, sets the origin
     * to the fix and its address, and on the first page state records the device position and
     * region. It then queues messages 4, 1, 2 and 3: region text, start text, category reload,
     * then markers plus the centre marker. On an error or a null result it starts the location
     * request again.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        progressDialog.dismiss();
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (!StringUtils.isEmpty(AppConfig.mapZoom)) {
                    zoom = Integer.valueOf(AppConfig.mapZoom);
                }
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, zoom));
                // The origin address joins city, district, street and area name, and the area name
                // alone becomes the short origin name.
                originAddress = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getAoiName();
                originName = aMapLocation.getAoiName();
                originLng = aMapLocation.getLongitude();
                originLat = aMapLocation.getLatitude();
                if ("1".equals(pageState)) {
                    myLat = aMapLocation.getLatitude();
                    myLng = aMapLocation.getLongitude();
                    locatedName = originName;
                    // Takes the first two characters of the city and of the district, joined by a
                    // dash. Example: "Abcd" and "Wxyz" give "Ab-Wx". Each name needs at least two
                    // characters for substring(0, 2).
                    region = aMapLocation.getCity().substring(0, 2) + "-" + aMapLocation.getDistrict().substring(0, 2);
                }
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(3);
            } else {
                locationClient.startLocation();
            }
        } else {
            Log.e("AmapError", "location Error, location is null");
            locationClient.startLocation();
        }

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Records the new camera centre. While no destination is chosen, it reverse-geocodes the
     * centre into a new origin and bounces the screen marker. With a destination set, camera moves
     * (such as the route zoom) leave the origin alone.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        centerPos = cameraPosition.target;
        if (StringUtils.isEmpty(destinationAddress)) {
            Geo(centerPos);
            animateScreenMarker();
        }
        zoomLevel = cameraPosition.zoom;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Turns a reverse-geocoded map centre into the new origin, gated by regeoCount. Each usable
     * result raises the counter first. Reaching 2 (the very first result) or 100 (the first result
     * after a picker or a set destination set it to 99) returns at once. Reaching 90 resets it to
     * 2 and the result is still processed, and the next result makes it 3.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                regeoCount++;
                geoCount++;
                if (regeoCount == 2) {
                    return;
                }
                if (regeoCount == 90) {
                    regeoCount = 2;
                }
                if (regeoCount == 100) {
                    return;
                }
                RegeocodeAddress addr = regeocodeResult.getRegeocodeAddress();
                String city = addr.getCity();
                // The origin text and name are updated before the coordinate check, so they change
                // even when the method returns early below. The name is the first POI's title, or
                // the formatted address when there are no POIs or the title is empty.
                originAddress = addr.getFormatAddress();
                List<PoiItem> poiItems = addr.getPois();
                try {
                    originName = poiItems.get(0).getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                    originName = originAddress;
                }
                if (StringUtils.isEmpty(originName)) {
                    originName = originAddress;
                }
                Double lng = centerPos.longitude;
                Double lat = centerPos.latitude;
                // If the centre equals the stored origin after rounding with
                // BigDecimalUtils.round(..., 6), and the counter is not 2, only an empty start
                // text is refreshed. Otherwise the rounded centre becomes the origin and the
                // category reloads around it.
                if (BigDecimalUtils.round(lng, 6) == originLng && BigDecimalUtils.round(lat, 6) == originLat && regeoCount != 2) {
                    if (StringUtils.isEmpty(startText.getText().toString())) {
                        handler.sendEmptyMessage(1);
                        handler.sendEmptyMessage(2);
                    }
                    return;
                } else {
                    originLng = BigDecimalUtils.round(lng, 6);
                    originLat = BigDecimalUtils.round(lat, 6);
                    handler.sendEmptyMessage(1);

                    handler.sendEmptyMessage(2);
                }
                // With a destination chosen, the route is redrawn from the new origin. Setting the
                // counter to 99 makes the next geocode result, caused by the route's camera move,
                // return early.
                if (!StringUtils.isEmpty(destinationAddress)) {
                    regeoCount = 99;
                    handler.sendEmptyMessage(6);
                }
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Draws the first driving path with traffic-coloured lines and zooms the camera to fit it.
     * aMap.clear() runs first on every result, so the start and end markers added by message 6 are
     * removed and the overlay draws its own ends.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        aMap.clear();

        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {

                    this.driveRouteResult = driveRouteResult;
                    DrivePath drivePath = this.driveRouteResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }

                    RouteOverlay drivingRouteOverlay = new RouteOverlay(context, aMap, drivePath, this.driveRouteResult.getStartPos(), this.driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    // Distance is in metres and duration in seconds. The float division gives km
                    // and the long division gives whole minutes. Example: 12345 m and 1530 s show
                    // 12.345 km and 25 minutes.
                    float distance = drivePath.getDistance() / 1000;
                    long time = drivePath.getDuration() / 60;
                    routeContentView.setText("里程：" + distance + "km    时间：约" + time + "分钟");
                } else if (driveRouteResult != null && driveRouteResult.getPaths() == null) {
                    ToastUtils.showShort(context, "对不起，没有搜索到相关数据！");
                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Stores the listener in the static field that onKeyDown calls when back is pressed with no
     * web history left.
     */
    public void setOnNearClickListener(NearClickListener onNearClickListener) {
        FragmentNear.nearClickListener = onNearClickListener;
    }

    /**
     * Runs the message codes on the thread that creates the fragment, since the handler is built
     * without an explicit looper. 1: show originName. 2: pageState "2" and refreshCategory. 3:
     * redraw markers and add the centre marker once. 4: show the region. 5: refresh the list and
     * end load-more. 6: clear the map and plan the route. 7: clear the route text and the map. 8:
     * rebuild the tabs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startText.setText(originName);
                    break;
                case 2:
                    pageState = "2";
                    refreshCategory(category);
                    break;
                case 3:
                    showMarkers(myLocation);
                    if (centerMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).position(myLocation);

                        centerMarker = aMap.addMarker(markerOptions);
                    }
                    break;
                case 4:
                    regionView.setText(region);
                    break;
                case 5:
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreEnd(false);
                    break;
                case 6:
                    aMap.getMapScreenMarkers().clear();
                    aMap.clear();
                    clearMarkers();
                    // The route runs from the current origin fields to the destination fields. The
                    // route search is created before the markers are placed and the query is sent.
                    startPoint = new LatLonPoint(originLat, originLng);
                    endPoint = new LatLonPoint(destLat, destLng);
                    initRouteSearch();
                    addStartEndMarkers();
                    searchRouteResult(2, RouteSearch.DrivingDefault);
                    break;
                case 7:
                    routeContentView.setText("");
                    aMap.getMapScreenMarkers().clear();
                    aMap.clear();
                    clearMarkers();
                    break;
                case 8:
                    tabLayout.removeAllTabs();
                    for (int i = 0; i < cates.size(); i++) {
                        tabLayout.addTab(tabLayout.newTab().setText(cates.get(i).getValue()), i);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(int routeType, int mode) {
        // Only a null start point stops the search. routeType 2 is the only type that sends a
        // query: a driving route in the given mode, with no waypoints or avoid areas. It needs
        // routeSearch, which initRouteSearch creates.
        if (startPoint == null) {
            ToastUtils.showLong(context, "定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            ToastUtils.showLong(context, "终点未设置");
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * Shows the departure picker for an edc booking; the two arguments are not read. Confirming
     * with a bound phone builds the departure text and, unless an unpaid order exists, looks for a
     * matching ride. Cancelling, confirming without a bound phone, or having an unpaid order
     * clears the chosen destination.
     */
    private void showDepartureTimePicker(String origin, String destination) {
        SelectFreeDatePopWindow datePopWindow = new SelectFreeDatePopWindow(context, true);
        datePopWindow.showAtLocation(startText, Gravity.BOTTOM, 0, 0);
        datePopWindow.setOutsideTouchable(true);
        datePopWindow.setDateClickListener(new SelectFreeDatePopWindow.FreeDateConfirmListener() {
            @Override
            public void onClick(String year, String dateLabel, String date, String hour, String minute) {
                if (!UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                    startActivity(new Intent(context, LoginBindActivity.class));
                    destinationAddress = "";
                } else {
                    int month = calendar.get(Calendar.MONTH) + 1;
                    String time;
                    // The label for tomorrow is replaced by DateUtils2.getfreeDate(1). Other
                    // labels are used as given, with the month marker turned into a dash, so the
                    // first two characters must hold the month.
                    if (date.equals("明天")) {
                        time = DateUtils2.getfreeDate(1).replace("月", "-");
                    } else {
                        time = date.replace("月", "-");
                    }
                    // a month before the current one means the date falls in next year
                    String departure = (Integer.valueOf(time.substring(0, 2)).intValue() < month
                            ? "" + (Integer.valueOf(year).intValue() + 1) : year) + "-" + time.replaceAll("日", "") + " "
                            + hour.replace("时", "") + ":" + minute.replace("分", "");
                    if (hasUnpaidOrder) {
                        ToastUtils.showShort(context, "您有未支付的行程订单，请去支付");
                        destinationAddress = "";
                        endText.setText("");
                    } else {
                        // The destination address is passed as an argument before the field is
                        // cleared on the next line, so the request and its callback still have it.
                        queryRecommendRide(departure, destinationAddress);
                        destinationAddress = "";
                    }
                }
            }
        });
        datePopWindow.setDateCanClickListener(new SelectFreeDatePopWindow.FreeDateCancelListener() {
            @Override
            public void onClick() {
                destinationAddress = "";
                endText.setText("");
            }
        });
    }

    /**
     * Looks for a recommended ride (one result) from the origin to the destination at the
     * departure time. When one exists, CallFreeActivity opens with both ends, names and time, and
     * the end text is cleared. Otherwise the trip is published as a passenger request through
     * publishPersonForCar. The parameter shadows the field, which the caller clears right after
     * this call.
     */
    private void queryRecommendRide(final String departure, final String destinationAddress) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("olng", Double.valueOf(originLng));
        requestParams.put("olat", Double.valueOf(originLat));
        requestParams.put("dlng", Double.valueOf(destLng));
        requestParams.put("dlat", Double.valueOf(destLat));
        requestParams.put("departure", departure);
        requestParams.put("page", 1);
        requestParams.put("pagesize", "1");
        requestParams.toString();

        HttpHelper.get("https://cabs.example/mobile/info/edc/recommend", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                String json = errorResponse == null ? "" : new String(errorResponse);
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
                String infos = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(infos);
                    int code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray itemsArray = dataObject.getJSONArray("list");
                        if (itemsArray != null && itemsArray.size() != 0) {
                            startActivity(new Intent(context, CallFreeActivity.class).putExtra("LngA", String.valueOf(originLng)).putExtra("LatA", String.valueOf(originLat)).putExtra("LngB", String.valueOf(destLng)).putExtra("LatB", String.valueOf(destLat)).putExtra("origin", startText.getText()).putExtra("destination", endText.getText()).putExtra("oname", originAddress).putExtra("dname", destinationAddress).putExtra("time", departure));
                            endText.setText("");
                        } else {
                            publishPersonForCar(departure, destinationAddress);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both pickers share request code 100; pickType tells onActivityResult which end was
            // picked.
            case R.id.et_start:
                pickType = "1";
                Intent intent = new Intent();
                intent.setClass(context, BMapActivity.class);
                intent.putExtra("typename", "在哪儿");
                startActivityForResult(intent, 100);
                break;
            case R.id.et_end:
                pickType = "2";
                Intent intent2 = new Intent();
                intent2.setClass(context, BMapActivity.class);
                intent2.putExtra("typename", "您要去哪儿");
                startActivityForResult(intent2, 100);
                break;
            case R.id.iv_replace:
                // Swaps the two ends only once a destination text exists. The texts swap directly,
                // and the coordinates swap through the crosswise setters. Example: start A at (lng
                // 120.1), end B at (121.3) becomes start B at 121.3 and end A at 120.1, and then
                // setAddressNames redraws the route.
                if (!StringUtils.isEmpty(endText.getText().toString())) {
                    originName = startText.getText().toString();
                    destinationName = endText.getText().toString();
                    startText.setText(destinationName);
                    endText.setText(originName);
                    setLongitudes(originLng, destLng);
                    setLatitudes(originLat, destLat);
                    setAddressNames(originName, destinationName);
                }
                break;
            case R.id.tv_price:
                // Opens the unpaid order found by checkUnpaidOrder, on a detail screen chosen by
                // tab (edc or cvu).
                if ("edc".equals(category)) {
                    Intent intent3 = new Intent(getActivity(), TravelDetailActivity.class);
                    intent3.putExtra("id", orderInfoId);
                    startActivity(intent3);
                } else if ("cvu".equals(category)) {
                    Intent intent3 = new Intent(getActivity(), TravelCvuDetailActivity.class);
                    intent3.putExtra("id", orderInfoId);
                    startActivity(intent3);
                }

                break;
            case R.id.tv_baojin:
                if (CommonUtils.checkLogin(context)) {
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        startActivity(new Intent(context, PoliceActivity.class));
                    } else {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }

                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }

                break;
            case R.id.tv_travel:
                // Only a count of exactly "1" opens the stored trip, by its cate code. Any other
                // count, including several trips, opens the no-travel screen.
                if ("1".equals(unstartCount)) {
                    if ("4".equals(travelCate)) {
                        startActivity(new Intent(context, CvuDetailActivty.class).putExtra("id", travelInfoId).putExtra("cate", "cvu"));
                    } else if ("8".equals(travelCate)) {
                        startActivity(new Intent(context, CvuDetailActivty.class).putExtra("id", travelInfoId).putExtra("cate", "txi"));
                    } else if ("5".equals(travelCate)) {
                        startActivity(new Intent(context, CddDetailActivity.class).putExtra("id", travelInfoId));
                    } else if ("1".equals(travelCate)) {
                        startActivity(new Intent(context, PersonForCarDetailActivity.class).putExtra("id", travelInfoId).putExtra("type", "1"));
                    } else if ("2".equals(travelCate)) {
                        startActivity(new Intent(context, TravelDetailActivity.class).putExtra("id", travelInfoId));
                    } else if ("3".equals(travelCate)) {
                        startActivity(new Intent(context, EveryDayDetailActivity.class).putExtra("id", travelInfoId).putExtra("type", "1"));
                    } else if ("6".equals(travelCate)) {
                        startActivity(new Intent(context, CarForGoodsDetail.class).putExtra("id", travelInfoId).putExtra("type", "1"));
                    } else if ("7".equals(travelCate)) {
                        startActivity(new Intent(context, GoodsForCarDetail.class).putExtra("id", travelInfoId).putExtra("type", "1"));
                    } else if ("9".equals(travelCate)) {
                        startActivity(new Intent(context, BusDetailActivity.class).putExtra("id", travelInfoId));
                    }
                } else {
                    startActivity(new Intent(context, NoTravelActivity.class));
                }

                break;
            case R.id.tv_driver:
                if (CommonUtils.checkLogin(context)) {
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        // Users whose enter list contains the selected category reach the driver
                        // center through loadServiceAndStart, with its counters reset first.
                        // Others go to the vehicle application screen.
                        if (TypeListCache.getInstance(context).getenterList().toString().contains(category)) {
                            carpoolPage = 1;
                            carpoolFlag = 1;
                            carpoolEmpty = 0;
                            //司机中心
                            loadServiceAndStart();
                        } else {
                            startActivity(new Intent(context, ApplyCar.class));
                        }
                    } else {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }

                break;
            case R.id.iv_backloction:
                destinationName = "";
                sendPublishLayout.setVisibility(View.GONE);
                cfgLayout.setVisibility(View.GONE);
                geoCount = 1;
                // Acts only while pageState is "2". A chosen destination is cleared. Without one,
                // an origin already at the located name leaves everything as is. Otherwise the
                // origin returns to the first fix and the map is cleared (message 7).
                if ("2".equals(pageState)) {
                    if (!StringUtils.isEmpty(destinationAddress)) {
                        destinationAddress = "";
                        destinationName = "";
                        endText.setText("");
                    } else {
                        if (originName.equals(locatedName)) {
                            break;
                        }
                    }
                    originLng = myLng;
                    originLat = myLat;
                    originName = locatedName;
                    handler.sendEmptyMessage(1);
                    LatLng position = new LatLng(myLat, myLng);
                    handler.sendEmptyMessage(7);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLat, myLng)));
                    showMarkers(position);
                }
                break;
            case R.id.iv_zf:
                if (CommonUtils.checkLogin(context)) {
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        startActivity(new Intent(context, SpreadHomeActivity.class));
                    } else {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }

                break;
            case R.id.tv_sendpublish:
                if (CommonUtils.checkLogin(context)) {
                    Intent i = new Intent();
                    i.putExtra("startplace", startText.getText().toString());
                    i.putExtra("endplace", endText.getText().toString());
                    i.putExtra("startname", originAddress);
                    i.putExtra("endname", destinationAddress);
                    i.putExtra("startlongitude", originLng);
                    i.putExtra("startlatitude", originLat);
                    i.putExtra("endlongitude", destLng);
                    i.putExtra("endlatitude", destLat);
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        // cvu needs both ends and opens the call-driver screen with a
                        // CallDriverBean. txi and cdd place an open call with an empty driver id.
                        // rbs expands the list. gds opens goods-for-car publishing with both ends.
                        if ("cvu".equals(category)) {
                            if (StringUtils.isEmpty(startText.getText())) {
                                DialogUtils.showErrorDialog(getActivity(), "出发地不能为空");
                                return;
                            }
                            if (StringUtils.isEmpty(endText.getText())) {
                                DialogUtils.showErrorDialog(getActivity(), "请选择行程目的地");
                                return;
                            }
                            CallDriverBean callDriverBean = new CallDriverBean();
                            callDriverBean.setOrigin(startText.getText().toString());
                            callDriverBean.setOlng(originLng);
                            callDriverBean.setOlat(originLat);
                            callDriverBean.setDestination(endText.getText().toString());
                            callDriverBean.setDlng(destLng);
                            callDriverBean.setDlat(destLat);
                            callDriverBean.setOname(originAddress);
                            callDriverBean.setDname(destinationAddress);
                            startActivity(new Intent(context, CallDriverActivity.class).putExtra("callDriverBean", callDriverBean));
                        } else if ("txi".equals(category)) {
                            validateAndPublish("https://cabs.example/mobile/info/txi/publish", "");
                        } else if ("cdd".equals(category)) {
                            validateAndPublish("https://cabs.example/mobile/info/cdd/publish", "");
                        } else if ("rbs".equals(category)) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else if ("gds".equals(category)) {
                            Intent intent1 = new Intent();
                            intent1.putExtra("startplace", startText.getText().toString());
                            intent1.putExtra("endplace", endText.getText().toString());
                            intent1.putExtra("startname", originAddress);
                            intent1.putExtra("endname", destinationAddress);
                            intent1.putExtra("startlongitude", originLng);
                            intent1.putExtra("startlatitude", originLat);
                            intent1.putExtra("endlongitude", destLng);
                            intent1.putExtra("endlatitude", destLat);
                            intent1.setClass(context, GoodsForCarActivity.class);
                            startActivity(intent1);
                        }
                    } else {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }

                break;
            case R.id.tv_cfg:
                if (CommonUtils.checkLogin(context)) {
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("startplace", startText.getText().toString());
                        intent1.putExtra("endplace", endText.getText().toString());
                        intent1.putExtra("startname", originAddress);
                        intent1.putExtra("endname", destinationAddress);
                        intent1.putExtra("startlongitude", originLng);
                        intent1.putExtra("startlatitude", originLat);
                        intent1.putExtra("endlongitude", destLng);
                        intent1.putExtra("endlatitude", destLat);
                        intent1.setClass(context, CarForGoodsActivity.class);
                        startActivity(intent1);
                    } else {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Both place texts must be non-empty. The departure comes from DateUtils2.getTenmlater and
     * createOrder receives it with the given driver id, where an empty id means an open call.
     */
    private void validateAndPublish(String url, String userid) {
        if (StringUtils.isEmpty(startText.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "出发地不能为空");
        } else if (StringUtils.isEmpty(endText.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "请选择行程目的地");
        } else {
            String departure = DateUtils2.getTenmlater();
            createOrder(url, departure, userid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results from the pickers (code 100) that carry data are read. An AddressBean of
        // another type, or a missing pickType, throws into the catch.
        if (intent != null && requestCode == 100) {
            try {
                AddressBean bean = (AddressBean) intent.getSerializableExtra("data");
                if (pickType.equals("1")) {
                    // 99 makes the next reverse-geocode result, caused by the camera move below,
                    // return early, so the picked start is not replaced by the map-centre address.
                    regeoCount = 99;
                    originAddress = bean.getAddress();
                    originName = bean.getTitle();
                    originLng = bean.getLongitude();
                    originLat = bean.getLatitude();
                    startText.setText(originName);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(originLat, originLng)));
                    handler.sendEmptyMessage(2);
                    // With a destination already chosen, the route is redrawn from the new start.
                    if (!StringUtils.isEmpty(destinationAddress)) {
                        handler.sendEmptyMessage(6);
                    }

                } else if (pickType.equals("2")) {
                    regeoCount = 99;
                    endText.setText(bean.getTitle());
                    destinationAddress = bean.getAddress();
                    destinationName = bean.getTitle();
                    destLng = bean.getLongitude();
                    destLat = bean.getLatitude();
                    // After a destination is picked: edc opens the departure picker (or login),
                    // and cvu calls a driver at once unless an unpaid order exists, clearing the
                    // destination after it opens the screen. Other categories draw the route
                    // through message 6.
                    switchCategory(category);
                    if ("edc".equals(category)) {
                        if (CommonUtils.checkLogin(context)) {
                            //显示顺风车时间选择弹窗
                            showDepartureTimePicker("", "");
                            return;
                        }
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return;
                    } else if ("cvu".equals(category)) {
                        if (CommonUtils.checkLogin(context)) {
                            if (hasUnpaidOrder) {
                                ToastUtils.showShort(context, "您有未支付的行程订单，请去支付");
                                destinationAddress = "";
                                endText.setText("");
                                return;
                            }

                            CallDriverBean callDriverBean = new CallDriverBean();
                            callDriverBean.setOrigin(startText.getText().toString());
                            callDriverBean.setOlng(originLng);
                            callDriverBean.setOlat(originLat);
                            callDriverBean.setDestination(endText.getText().toString());
                            callDriverBean.setDlng(destLng);
                            callDriverBean.setDlat(destLat);
                            callDriverBean.setOname(originAddress);
                            callDriverBean.setDname(destinationAddress);
                            startActivity(new Intent(context, CallDriverActivity.class).putExtra("callDriverBean", callDriverBean));
                            destinationAddress = "";
                            endText.setText("");
                            return;
                        }
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return;
                    } else {
                        handler.sendEmptyMessage(6);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
