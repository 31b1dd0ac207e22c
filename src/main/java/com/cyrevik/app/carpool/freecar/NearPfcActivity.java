/*
 * Shows a map centred on the device's position, reverse-geocodes wherever the map stops moving,
 * and lists shared rides from that start point in a paged list under the map, with avatar markers
 * for nearby riders. Control starts in onCreate, which builds the views, then the map and a
 * one-shot location request. The location fix moves the camera. The camera-finish callback
 * reverse-geocodes the centre, and the geocode result posts handler messages that refresh the
 * start label and reload both the list and the nearby markers. Origin and destination coordinates,
 * addresses, paging counters and the marker list are fields shared by these callbacks. Picking a
 * start or destination, swapping them, or scrolling to the list's bottom changes those fields and
 * triggers further loads, and a row's button asks for call permission, fetches a phone number and
 * opens the dialler.
 */
package com.cyrevik.app.carpool.freecar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.cyrevik.app.adapter.RecommendAdapter;
import com.cyrevik.app.carpool.edc.CarDayPinActivity;
import com.cyrevik.app.demo.BitmapUtils;
import com.cyrevik.app.demo.MarkerInfo;
import com.cyrevik.app.demo.TFInfo;
import com.cyrevik.app.fragment.FragmentNear;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.map.MyListView;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.MapScroViewContainer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 附近的拼车
 */
public class NearPfcActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, PageListScrollView.OnScrollToBottomListener {

    private Context context;

    private MapView mapView;
    private AMap aMap;
    /**
     * Map target recorded when the camera stops moving; Geo builds its query from this field, and
     * onRegeocodeSearched rounds it to become the new origin.
     */
    private LatLng centerPoint;
    private Marker screenMarker;

    private TextView startView;
    private TextView endView;

    /**
     * A non-empty destination address decides both whether dlng/dlat are sent and whether message
     * 2 loads from the recommend endpoint instead of the plain list endpoint.
     */
    private String destAddress;
    /**
     * Origin coordinates come from the location fix, from the geocoded map centre rounded to six
     * decimals, or from the address picker; loadList sends them only when startAddress is
     * non-empty.
     */
    private double originLng;
    private double originLat;
    private double destLng;
    private double destLat;
    LatLng myLocation;
    private GeocodeSearch geocodeSearch;
    /**
     * Recorded from the location fix only while searchType is still "1".
     */
    double initLat;
    double initLng;
    private String startTitle;
    private String endTitle;
    private String startAddress;
    Marker currentMarker;
    /**
     * Written by createMarkerIcon just before it calls back, so each callback reads the icon built
     * for its own rider.
     */
    BitmapDescriptor markerIcon;
    /**
     * Nearby riders from the last nearby response; addMarkers turns each entry into one map
     * marker.
     */
    private List<TFInfo> infoList = new ArrayList<TFInfo>();
    TFInfo currentInfo;
    /**
     * Is "1" from onCreate until message 2 first runs and sets it to "2"; onLocationChanged stores
     * initLat/initLng only while it is "1".
     */
    private String searchType;
    private Boolean enabled = false;
    /**
     * Markers placed for infoList, kept so clearMarkers can remove them before the next batch.
     */
    List<Marker> markers = new ArrayList<Marker>();
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private PageListScrollView scrollView;
    Marker centerMarker = null;
    /**
     * Set to "1" or "2" by the start and end clicks so onActivityResult knows which field the
     * picked address fills; it stays null until one of them is clicked.
     */
    private String selectType;
    private MapScroViewContainer mapContainer;
    /**
     * Counts successful reverse geocodes. Starting at 1, the first success makes it 2, which
     * forces a reload even when the centre equals the fix. onActivityResult sets it to 99, so the
     * next success reaches exactly 100 and is dropped, and counting then goes on from 101.
     */
    private int regeoCount = 1;
    /**
     * A page shorter than pageSize, for example 7 rows when 10 are asked for, marks the end of
     * data. page is the next page to request, refreshable gates scroll paging, and lastPageCount
     * holds the size of the last non-empty page.
     */
    private int pageSize = 10;
    private int page = 1;
    private boolean refreshable = true;
    private int lastPageCount = 10;
    /**
     * Rows shown by the adapter: page 1 replaces them, later pages append, and row positions index
     * into this list in deleteListener.
     */
    protected List<JSONObject> dataList = new ArrayList<>();
    private RecommendAdapter adapter;
    /**
     * Row clicks do nothing.
     */
    private RecommendAdapter.ItemClickListener itemClickListener = new RecommendAdapter.ItemClickListener() {
        @Override
        public void myOnClick(int position, View v) {
        }
    };
    private String selectedId;
    /**
     * The row button stores the row's id, then asks for CALL_PHONE under request code 100; the
     * outcome arrives in getTokenYes or getTokenNo.
     */
    private RecommendAdapter.DelClickListener deleteListener = new RecommendAdapter.DelClickListener() {
        @Override
        public void delOnClick(int position, View v) {
            try {
                // An out-of-range position throws into the catch below, so no permission request
                // is made.
                JSONObject jo = dataList.get(position);
                selectedId = jo.getString("id");
                AndPermission.with(NearPfcActivity.this)
                        .requestCode(100)
                        .permission("android.permission.CALL_PHONE")
                        .callback(NearPfcActivity.this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                // Shown only when the permission library decides a rationale is
                                // needed; resume continues the request and cancel stops it.
                                AlertDialog.newBuilder(NearPfcActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”顺路出行“在你使用该应用时拨打电话吗？")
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created in initViews, shown by startLocation and dismissed by the location callback.
     */
    ProgressDialog progressDialog;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearpfc);
        context = this;
        // Marks the initial phase so the first location fix is also stored as initLat/initLng.
        searchType = "1";
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs its own onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        // Views must exist first, because initMap starts location, and that shows the
        // progressDialog built in initViews.
        initViews();
        initMap();
    }

    /**
     * Message 1 refreshes the start label, 2 resets paging and reloads the list and nearby
     * markers, and 3 places markers at the current fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startView.setText(startTitle);
                    break;
                case 2:
                    searchType = "2";
                    // Reload from page 1 and re-enable scroll paging, since the origin or
                    // destination has changed.
                    page = 1;
                    refreshable = true;
                    if (!StringUtils.isEmpty(destAddress)){
                        loadList("https://cabs.rideshare.example/mobile/info/pfc/recommend");
                    }else {
                        loadList("https://cabs.rideshare.example/mobile/info/pfc/lists");
                    }
                    loadNearby("https://cabs.rideshare.example/mobile/info/pfc/nearby");
                    break;
                case 3:
                    // If no nearby riders are loaded yet, addMarkers returns at once.
                    addMarkers(myLocation);
                    // Only one centre marker is added, with hue 0 (red), at the first fix; it is
                    // not moved afterwards.
                    if (centerMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0.0f))
                                .position(myLocation);
                        centerMarker = aMap.addMarker(markerOptions);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView must receive each lifecycle event forwarded from the activity.
        mapView.onDestroy();
        if (locationClient != null) {
            // Null if startLocation never ran.
            locationClient.onDestroy();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Dismissed first so the spinner closes even when the fix failed.
        progressDialog.dismiss();
        if (aMapLocation != null) {
            // Error code 0 means success; any other code leaves every field unchanged.
            if (aMapLocation.getErrorCode() == 0) {
                myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                CameraUpdate cu = CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                // Moving the camera later fires onCameraChangeFinish, which reverse-geocodes this
                // point and so reloads the lists.
                aMap.moveCamera(cu);
                // The full start address is city, district, street and area-of-interest name
                // joined without separators; the area name alone becomes the short title.
                startAddress = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getAoiName();
                startTitle = aMapLocation.getAoiName();
                originLng = aMapLocation.getLongitude();
                originLat = aMapLocation.getLatitude();
                if ("1".equals(searchType)) {
                    initLat = aMapLocation.getLatitude();
                    initLng = aMapLocation.getLongitude();
                }
                // Posted rather than run directly, so markers are placed after this callback
                // returns.
                handler.sendEmptyMessage(3);
            }
        } else {
            Log.e("AmapError", "location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the success code of the geocode search; any other code is ignored.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                regeoCount++;
                // The result caused by the camera move after picking a start arrives here with the
                // count at 100 and is dropped, so the picked title and address stay in place.
                if (regeoCount == 100) {
                    return;
                }
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                String city = regeocodeAddress.getCity();
                startAddress = regeocodeAddress.getFormatAddress();
                List<PoiItem> pois = regeocodeAddress.getPois();
                try {
                    // An empty or null POI list throws here, and the district becomes the title
                    // instead.
                    startTitle = pois.get(0).getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                    startTitle = regeocodeAddress.getDistrict();
                }
                Double lngValue = centerPoint.longitude;
                Double latValue = centerPoint.latitude;
                // The centre is compared after rounding to six decimals: 116.3974281 becomes
                // 116.397428 and matches an origin already at that value, so nothing reloads.
                double lng = BigDecimalUtils.round(lngValue, 6);
                double lat = BigDecimalUtils.round(latValue, 6);
                // Reload when the rounded centre differs from the origin, or on the first success
                // (count 2) even if it is unchanged.
                if (lng != originLng || lat != originLat || regeoCount == 2) {
                    originLng = BigDecimalUtils.round(lngValue, 6);
                    originLat = BigDecimalUtils.round(latValue, 6);
                    // Message 1 shows the new title before message 2 reloads with the new origin,
                    // since handler messages run in the order posted.
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(2);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stored before Geo runs, because Geo reads this field rather than its argument.
        centerPoint = cameraPosition.target;
        Geo(cameraPosition.target);
        animateScreenMarker();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both pickers use request code 100; selectType tells onActivityResult which end was
            // chosen.
            case R.id.et_start:
                selectType = "1";
                Intent intent = new Intent();
                intent.setClass(context, BMapActivity.class);
                intent.putExtra("typename", "在哪儿");
                startActivityForResult(intent, 100);
                break;
            case R.id.et_end:
                selectType = "2";
                Intent intent1 = new Intent();
                intent1.setClass(context, BMapActivity.class);
                intent1.putExtra("typename", "你要去哪儿");
                startActivityForResult(intent1, 100);
                break;
            case R.id.iv_replace:
                // Swaps only when a destination label exists.
                if (!StringUtils.isEmpty(endView.getText().toString())) {
                    startTitle = startView.getText().toString();
                    endTitle = endView.getText().toString();
                    startView.setText(endTitle);
                    endView.setText(startTitle);
                    //经纬度互换，地址互换
                    swapLngs(originLng, destLng);
                    swapLats(originLat, destLat);
                    setAddresses(startAddress, destAddress);
                }
                break;
            case R.id.tv_cfp:
                startActivity(new Intent(context,CarDayPinActivity.class));
                break;
        }
    }

    /**
     * Crossed assignment: calling with (start, dest) puts dest into startAddress and start into
     * destAddress.
     */
    private void setAddresses(String mStart, String mEnd) {
        this.startAddress = mEnd;
        this.destAddress = mStart;
    }

    /**
     * Same crossed assignment as setAddresses, for longitudes.
     */
    private void swapLngs(double mStart, double mEnd) {
        this.originLng = mEnd;
        this.destLng = mStart;
    }

    /**
     * Same crossed assignment, for latitudes.
     */
    private void swapLats(double mStart, double mEnd) {
        this.originLat = mEnd;
        this.destLat = mStart;
    }

    private void initViews() {
        findViewById(R.id.iv_replace).setOnClickListener(this);
        findViewById(R.id.tv_cfp).setOnClickListener(this);
        startView = (TextView) findViewById(R.id.et_start);
        endView = (TextView) findViewById(R.id.et_end);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);

        // Reaching the bottom of this scroll view calls onScrollBottomListener, which drives
        // paging.
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollToBottomListener(this);
        mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(scrollView);
        listView = (MyListView) findViewById(R.id.listview);
        listView.setFocusable(false);
        adapter = new RecommendAdapter(context, dataList, itemClickListener, deleteListener);
        listView.setAdapter(adapter);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void initMap() {
        // The map, camera listener and location request are set up once, even if initMap runs
        // again; the marker click listener is set on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            startLocation();
        }
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 当前位置的标记没有附加对象
                if (marker.getObject() == null) {
                    return false;
                }
                Class cls = marker.getObject().getClass();
                String tips = "";
                if (cls.equals(MarkerInfo.class)) {
                    tips = ((MarkerInfo) marker.getObject()).getCate();
                }
                // Returning false in every case lets the map do its default marker-click handling.
                return false;
            }
        });
    }

    private void startLocation() {
        // The spinner stays up until onLocationChanged dismisses it.
        progressDialog.show();
        locationClient = new AMapLocationClient(context);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置定位参数
        locationOption.setOnceLocation(true);
        // One fix only, with address fields filled, and no cached position.
        locationOption.setNeedAddress(true);
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 根据坐标搜索地址
     *
     * @param latLng
     */
    public void Geo(LatLng latLng) {
        // A new search object is made for each call, with onRegeocodeSearched as its callback.
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // The query uses centerPoint with a 200 metre radius in the AMap coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(centerPoint.latitude, centerPoint.longitude), 200.0f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void loadList(String url) {
        RequestParams params = new RequestParams();
        // Coordinates go out only when the matching address text exists, so an origin without an
        // address is not sent.
        if (!StringUtils.isEmpty(startAddress)) {
            params.put("olng", originLng);
            params.put("olat", originLat);
        }
        if (!StringUtils.isEmpty(destAddress)) {
            params.put("dlng", destLng);
            params.put("dlat", destLat);
        }
        params.put("departure", DateUtils2.getNowtime());
        params.put("page", page);
        // pagesize is sent as the string 10, which matches the pageSize field used to spot the
        // last page.
        params.put("pagesize", "10");
        params.toString();
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any non-empty ACCESS-TOKEN response header replaces the shared token in
                // AppConfig for later requests.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String msg = new String(responseBody);
                try {
                    JSONObject jo = JSON.parseObject(msg);
                    int code = jo.getIntValue("code");
                    // Code 0 is success, and 1001 triggers fetching a new device token; other
                    // codes change nothing.
                    if (code == 0) {
                        JSONArray array = jo.getJSONObject("data").getJSONArray("list");
                        if (array != null && array.size() != 0) {
                            lastPageCount = array.size();
                            // Page 1 replaces the rows; later pages append and end the loading
                            // footer.
                            if (page == 1) {
                                dataList.clear();
                                addData(array);
                                // With 7 rows against pageSize 10, refreshable becomes false and
                                // page goes back to 1.
                                if (lastPageCount < pageSize) {
                                    onNoMoreData();
                                }
                            } else {
                                addData(array);
                                listView.loadComplete();
                                if (lastPageCount < pageSize) {
                                    onNoMoreData();
                                }
                            }
                        } else {
                            //没有数据
                            if (page == 1) {
                                // An empty first page clears the list; an empty later page leaves
                                // the rows as they are.
                                dataList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Undoes the increment from onScrollBottomListener so the next scroll asks for the
                // same page again; page never goes below 1 here.
                if (page > 1) {
                    page--;
                }
                listView.loadComplete();
            }
        });
    }

    /**
     * Fetches riders near the origin for the map markers, along with a distance that sets the
     * zoom.
     */
    private void loadNearby(String url) {
        RequestParams params = new RequestParams();
        params.put("olng", originLng);
        params.put("olat", originLat);
        params.toString();
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String msg = new String(responseBody);
                try {
                    JSONObject jo = JSON.parseObject(msg);
                    int code = jo.getIntValue("code");
                    if (code == 0) {
                        JSONArray array = jo.getJSONObject("data").getJSONArray("list");
                        // maxdistance is parsed as a double and turned into the zoom level used by
                        // addMarkers; a missing value throws and the whole response is dropped.
                        Double maxDistance = Double.parseDouble(jo.getJSONObject("data").getString("maxdistance"));
                        zoomLevel = BigDecimalUtils.ssz(maxDistance);
                        if (array != null && array.size() != 0) {
                            infoList.clear();
                            parseInfos(array, selectType);
                        } else {
                            // With no nearby riders, the old markers are removed.
                            infoList.clear();
                            clearMarkers();
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(context, "ssssssss", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private MyListView listView;

    /**
     * Appends every object of the page to dataList, then redraws the list once.
     */
    private void addData(JSONArray data) {
        for (int i = 0; i < data.size(); i++) {
            JSONObject jo = data.getJSONObject(i);
            dataList.add(jo);
        }
        adapter.notifyDataSetChanged();
    }

    private int zoomLevel;

    /**
     * Each entry becomes a TFInfo with id, cate, avatar and origin coordinates, all tagged with
     * the same tips text; olng and olat must be numeric strings, or parsing throws into
     * loadNearby's catch. Markers are then rebuilt.
     */
    private void parseInfos(JSONArray data, String searchType) {
        for (int i = 0; i < data.size(); i++) {
            JSONObject jo = data.getJSONObject(i);
            currentInfo = new TFInfo();
            currentInfo.setId(jo.getString("id"));
            currentInfo.setCate(jo.getString("cate"));
            currentInfo.setLon(Double.parseDouble(jo.getString("olng")));
            currentInfo.setLat(Double.parseDouble(jo.getString("olat")));
            currentInfo.setTips("人找车");
            currentInfo.setAvatar(jo.getString("avatar"));
            infoList.add(currentInfo);
        }
        addMarkers(myLocation);
    }

    private void addMarkers(LatLng myLocation) {
        if (infoList.size() == 0 || infoList == null) {
            return;
        }
        // Old markers are removed before the new batch is requested.
        clearMarkers();
        int size = infoList.size();
        for (final TFInfo info : infoList) {
            final LatLng point = new LatLng(info.getLat(), info.getLon());
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f, 0.5f);
            final String id = info.getId();
            markerOptions.position(new LatLng(point.latitude, point.longitude));
            // Each marker is added only when its avatar bitmap arrives, so markers appear one by
            // one, possibly out of list order, and a rider whose avatar never loads gets no
            // marker.
            createMarkerIcon(info, new FragmentNear.MarkerIconCallback() {
                @Override
                public void markerIconLoadingFinished(final View view) {
                    markerOptions.icon(markerIcon);
                    currentMarker = aMap.addMarker(markerOptions);
                    currentMarker.setObject(new MarkerInfo(id, info.getTips(), info.getCate()));
                    markers.add(currentMarker);
                }
            });
            boundsBuilder.include(point);
        }
        // The zoom is applied right away, before the asynchronous markers exist.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
        aMap.moveCamera(cameraUpdate);

        animateCenterMarker();
    }

    private void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    private void createMarkerIcon(TFInfo info, final FragmentNear.MarkerIconCallback callback) {
        // The marker's look comes from the marker_bg layout: an avatar circle plus a red name
        // label.
        final View markerView = LayoutInflater.from(context).inflate(R.layout.marker_bg, null);

        final CircleImageView avatar = (CircleImageView) markerView.findViewById(R.id.marker_item_icon);
        TextView tvName = (TextView) markerView.findViewById(R.id.tv_name);
        tvName.setTextColor(getResources().getColor(R.color.red_color));
        tvName.setText(info.getTips());

        try {
            // The avatar loads as a bitmap with a 0.2 thumbnail, no disk cache and a centre crop.
            Glide.with(this)
                    .load(info.getAvatar())
                    .asBitmap()
                    .thumbnail(0.2f)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            avatar.setImageBitmap(resource);
                            // The whole inflated view, avatar included, is rendered to one bitmap
                            // and stored in markerIcon just before the callback reads it.
                            markerIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.convertViewToBitmap(markerView));
                            callback.markerIconLoadingFinished(markerView);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dialPhone(String phone) {
        // ACTION_DIAL opens the dialler with the number filled in, and the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    private void animateCenterMarker() {
        if (centerMarker != null) {
            // Scales the centre marker from 0 to full size over one second at a linear rate.
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            centerMarker.setAnimation(animation);
            centerMarker.startAnimation();
        }
    }

    private void animateScreenMarker() {
        if (screenMarker != null) {
            LatLng latLng = screenMarker.getPosition();
            // The target is 125 dp above the marker on screen, converted back to a map point.
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= dpToPx(context, 125);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            Animation animation = new TranslateAnimation(target);
            // Progress rises from 0 to 0.5 by input 0.5, then falls back to 0 by input 1, so the
            // marker hops half way up and lands where it began; input 0.25 gives 0.375, and input
            // 0.75 gives about 0.067.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    //模拟重加速度的interpolator
                    if (input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();

        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    /**
     * Rounds to the nearest pixel: 125 dp at density 3 gives 375.5, truncated to 375.
     */
    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results (request code 100) with data are handled; a missing or wrong-typed
        // extra, or a selectType still null, ends in the catch below.
        if (data != null && requestCode == 100) {
            try {
                AddressBean addressBean = (AddressBean) data.getSerializableExtra("data");
                if (selectType.equals("1")) {
                    // Set to 99 so the geocode from the camera move below raises it to 100 and is
                    // dropped in onRegeocodeSearched.
                    regeoCount = 99;
                    startView.setText(addressBean.getTitle());
                    startAddress = addressBean.getAddress();
                    startTitle = addressBean.getTitle();
                    originLng = addressBean.getLongitude();
                    originLat = addressBean.getLatitude();

                    CameraUpdate cu = CameraUpdateFactory.changeLatLng(new LatLng(Double.valueOf(originLat), Double.valueOf(originLng)));
                    aMap.moveCamera(cu);
                    // The geocode of this move is dropped, so message 2 reloads the lists for the new start here.
                    handler.sendEmptyMessage(2);

                } else if (selectType.equals("2")) {
                    // Choosing a destination leaves the camera and the origin as they are and only
                    // reloads.
                    endView.setText(addressBean.getTitle());

                    destAddress = addressBean.getAddress();
                    destLng = addressBean.getLongitude();
                    destLat = addressBean.getLatitude();
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // Pages only while more data may exist; onNoMoreData turns this off until message 2 turns
        // it back on.
        if (refreshable) {
            if (isBottom && !listView.isLoading()) {
                listView.startLoading();
                // The load waits 1.5 seconds after the footer starts, and it always uses the
                // recommend endpoint, whichever endpoint loaded the first page.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadList("https://cabs.rideshare.example/mobile/info/pfc/recommend");
                    }
                }, 1500);
            }
        }
    }

    private void onNoMoreData() {
        // When paging ends, page goes back to 1 so the next load starts over. refreshable stays
        // false until the next reload, which stops scroll paging.
        if (lastPageCount < pageSize) {
            refreshable = false;
            listView.loadComplete();
            page = 1;
        }
    }

    @PermissionYes(100)
    private void getTokenYes(List<String> grantPermissions) {
        // 申请权限成功。
        String url = "https://cabs.rideshare.example/mobile/info/pfc/telephone";
        // Runs when CALL_PHONE is granted for request code 100 and asks the server for the number
        // of the row stored in selectedId.
        requestPhone(url, selectedId);
    }

    @PermissionNo(100)
    private void getTokenNo(List<String> deniedPermissions) {

        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(NearPfcActivity.this, deniedPermissions)) {
            // Offers the app's permission settings, with request code 100.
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

    private void requestPhone(String url, String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String msg = new String(responseBody);
                JSONObject jo = JSON.parseObject(msg);
                int code = jo.getIntValue("code");
                // Code 0 carries the phone number in data, which opens the dialler; 1001 refreshes
                // the device token.
                if (code == 0) {
                    String tel = jo.getString("data");
                    dialPhone(tel);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }
}
