/*
 * Lets the user pick an address on an AMap map and sends the chosen one back to the calling
 * activity. A single location fix centres the map and then does one of two things, depending on
 * typeName: it fills the search box with the located place, or it starts a POI search for the
 * located city. Later camera drags reverse-geocode the map centre and fill the box the same way.
 * Typed text runs a keyword POI search in cityName, and the results rebuild the list. The SDK
 * callbacks and the city picker pass results through shared fields (cityName, placeName,
 * targetLatLng) and through handler messages 1 and 2, which update the views.
 */
package com.cyrevik.app.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.IndexableListViewActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    /**
     * Search area for every POI search. It starts from the user cache in onCreate and is then
     * overwritten by the location fix, by each shown reverse-geocode and by the city picker
     * result.
     */
    private String cityName;
    private Context activityContext;
    AMap aMap = null;
    private MapView mapView;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;//poi搜索
    //定位需要的声明
    private AMapLocationClient locationClient = null;//定位发起端
    private AMapLocationClientOption locationOption = null;//定位参数
    LatLng locationLatLng;

    private Button sureButton;//确定
    private TextView regionView;//显示城市区域
    private ListView addressListView;//地址列表
    private ArrayList<AddressBean> addressList = new ArrayList<AddressBean>();//地址列表绑定

    /**
     * Never changed in this class, so every search asks for the first page only.
     */
    private int pageNum = 0;//查询页码
    private EditText searchInput;//搜索框
    private AddressAdapter addressAdapter;//适配器

    //Geo地理编码与逆地理编码服务
    private LatLng targetLatLng;
    private GeocodeSearch geocodeSearch;
    /**
     * Text that handler message 1 writes into the search box. It is the AOI name from the location
     * fix, the first nearby POI title from a reverse-geocode (or the district when there is none),
     * or empty after a city is picked.
     */
    private String placeName;
    /**
     * Counts reverse-geocode results that passed the checks in onRegeocodeSearched; only the first
     * one is kept off the screen.
     */
    private int regeocodeCount = 0;
    /**
     * Besides the hint, this value decides in onLocationChanged whether the fix fills the search
     * box or starts a city-wide POI search.
     */
    private String typeName;//操作名称，也用作搜索框提示

    /**
     * Changes only the zoom level, to 17; the caller must move the camera to the target first, as
     * onLocationChanged does.
     */
    private void moveCameraToZoom(LatLng targetLatLng) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
    }

    /**
     * Intermediate camera positions are ignored; reverse-geocoding waits until the movement
     * finishes.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 地图移动结束后获取中心位置进行逆地址编码
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Kept in the field because Geo builds its query from targetLatLng.
        targetLatLng = cameraPosition.target;
        Geo(targetLatLng);
    }

    /**
     * 开启poi搜索
     */
    private void searchPois(String keyword, String city) {
        //构造PoiQuery对象，参数分别为搜索关键字、poi类型、搜索区域
        query = new PoiSearch.Query(keyword, "", city);
        // Up to 300 items per page; with pageNum fixed at 0, the list shows at most 300 results.
        query.setPageSize(300);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);//设置查询页码
        // A new PoiSearch is made on each call, and its result arrives asynchronously in
        // onPoiSearched. Callers are onCreate, message 2 and the city picker (each passing the
        // city name as the keyword) and the text watcher (passing the typed text).
        poiSearch = new PoiSearch(this, query);
        poiSearch.searchPOIAsyn();
        poiSearch.setOnPoiSearchListener(this);

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // The list is cleared before the status check, so a non-1000 status leaves it empty. The
        // adapter is refreshed after clearing and again on success.
        addressList.clear();
        addressAdapter.refreshData(addressList);
        if (i == 1000) {
            if (poiResult != null) {
                ArrayList<PoiItem> poiItems = poiResult.getPois();

                // Each POI becomes one AddressBean holding its coordinates, title, snippet and a
                // combined address.
                for (PoiItem item : poiItems
                        ) {
                    LatLonPoint latLonPoint = item.getLatLonPoint();
                    double longitude = latLonPoint.getLongitude();
                    double latitude = latLonPoint.getLatitude();

                    String title = item.getTitle();
                    String snippet = item.getSnippet();
                    String adName = item.getAdName();
                    // This local hides the field of the same name, so reading POI cities never
                    // changes the search area.
                    String cityName = item.getCityName();
                    item.getBusinessArea();

                    // Built as province + city + district + snippet. For example, province "P",
                    // city "C", district "D" and snippet "No.5 Road" give "PCDNo.5 Road".
                    String address = item.getProvinceName() + cityName + adName + snippet;
                    AddressBean addressBean = new AddressBean(longitude, latitude, title, snippet, address);
                    addressList.add(addressBean);
                }
                // The adapter is refreshed once, after every row is added.
                addressAdapter.refreshData(addressList);
            }
        }
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // The result is used only when the status is 1000 and a formatted address exists;
        // otherwise cityName and placeName keep their values.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                cityName = address.getCity();
                List<PoiItem> pois = address.getPois();
                // The first nearby POI names the place. An empty or null POI list throws, and the
                // catch falls back to the district name.
                try {
                    placeName = pois.get(0).getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                    placeName = address.getDistrict();
                }
                // The first counted result is not shown: count 1 sends nothing, while counts 2, 3
                // and so on send message 1. That message puts placeName in the search box and
                // cityName in the region view.
                regeocodeCount++;
                if (regeocodeCount != 1) {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Starts an asynchronous reverse-geocode of targetLatLng within 200 m. The answer reaches
     * onRegeocodeSearched through the listener set here, on a new GeocodeSearch each time.
     */
    public void Geo(LatLng latLng) {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);//监听
        // 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(targetLatLng.latitude, targetLatLng.longitude), 200, "autonavi");

        //异步获取
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Only reverse geocoding is requested in this class, so forward geocode results never need
     * handling.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {


        // A null location or a non-zero error code changes nothing but the error log.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                locationLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

                // The camera is centred first and then zoomed, because moveCameraToZoom only
                // changes the zoom.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                moveCameraToZoom(locationLatLng);
                cityName = amapLocation.getCity();
                placeName = amapLocation.getAoiName();
                if ("在哪儿".equals(typeName)) {//如果是“在哪儿”，则显示定位到的地点
                    handler.sendEmptyMessage(1);
                } else {//如果是搜索位置，则展开定位城市poi搜索
                    handler.sendEmptyMessage(2);
                }

            } else {
                //显示错误信息amapLocation.getErrorInfo()
                Log.e("定位AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            }
        }

    }


    /**
     * Created while the activity is constructed, so messages are handled on that thread's looper,
     * where the views can be changed. Message 1 shows placeName and cityName. Message 2 shows
     * cityName and searches POIs with the city name as both keyword and area.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://显示地点名称
                    // setText fires the search box's TextWatcher, so a non-empty placeName also
                    // starts a keyword POI search for it; an empty one starts none.
                    searchInput.setText(placeName);
                    searchInput.setSelection(placeName.length());
                    regionView.setText(cityName);
                    break;
                case 2:
                    regionView.setText(cityName);
                    searchPois(cityName, cityName);
                    break;
            }
        }
    };

    /**
     * Requests one high-accuracy fix with address information and no cache, then starts it. The
     * result comes back to onLocationChanged, and onDestroy stops and releases the client.
     */
    private void initLocation() {
        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();

        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);

        //获取一次定位结果：
        //该方法默认为false。
        locationOption.setOnceLocation(true);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        //设置定位参数
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);

        // 启动定位
        locationClient.startLocation();
    }

    private void bindListeners() {
        // Every edit that leaves text in the box starts a new keyword search in cityName. Clearing
        // the box starts none, so the list keeps its last results.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchName = searchInput.getText().toString();
                if (searchName.length() > 0) {
                    searchPois(searchName, cityName);
                }
            }
        });
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideInputManager();
                // The tapped AddressBean goes back as the Serializable extra "data" with result
                // code 100, and the keyboard is hidden before finishing.
                Intent intent = new Intent();
                intent.putExtra("data", (Serializable) addressList.get(position));
                BMapActivity.this.setResult(100, intent);
                finish();
            }
        });
    }

    /**
     * Must run before any search result arrives, because onPoiSearched refreshes addressAdapter,
     * which is built here over the shared addressList.
     */
    private void initViews() {
        regionView = (TextView) findViewById(R.id.tv_region);
        regionView.setOnClickListener(this);
        regionView.setText(cityName);
        addressAdapter = new AddressAdapter(this, addressList);
        searchInput = (EditText) findViewById(R.id.et_search);
        // typeName has to be read from the intent before this runs; onCreate does that.
        searchInput.setHint(typeName);
        addressListView = (ListView) findViewById(R.id.lv_address);
        addressListView.setAdapter(addressAdapter);

    }

    /**
     * 隐藏输入法
     */
    private void hideInputManager() {
        // peekDecorView returns null while no window decor exists, and then nothing is hidden. Any
        // failure is logged and ignored.
        try {
            View decorView = getWindow().peekDecorView();
            if (null != decorView) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        } catch (Exception error) {
            try {
                Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void back(View v) {
        // Closes without setting a result.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent changes nothing.
        if (data == null) {
            return;
        }
        // The request code is not checked; only RESULT_OK with data applies the picked city.
        if (resultCode == RESULT_OK) {
            // The picked city becomes the search area and the keyword of a new POI search.
            // placeName is then cleared, so message 1 empties the search box without starting
            // another search.
            cityName = data.getStringExtra("cityList");
            regionView.setText(data.getStringExtra("cityList"));
            searchPois(cityName, cityName);
            placeName = "";
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityb_baidumap);
        activityContext = this;

        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView needs the saved state here and the lifecycle calls forwarded in the methods
        // below.
        mapView.onCreate(savedInstanceState);
        // aMap is null on a new instance, so the camera listener and the single location request
        // are set up once per creation.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            initLocation();
        }

        sureButton = (Button) findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);

        typeName = getIntent().getStringExtra("typename");
        // Starting search area, used until a location fix or a city pick replaces it.
        cityName = UserInfoCache.getInstance(this).getUserInfo("city");
        initViews();
        bindListeners();
        // First list contents: POIs matching the cached city name, requested before any location
        // fix arrives.
        searchPois(cityName, cityName);
    }

    @Override
    public void onClick(View v) {
        // The confirm button only hides the keyboard. The region view opens the city picker
        // (request code 1, tag "HomeCity") when the cached flag isLoadArea is set; otherwise it
        // shows a dialog whose button only dismisses it.
        switch (v.getId()) {
            case R.id.btn_sure:
                hideInputManager();
                break;
            case R.id.tv_region:
                if (UserInfoCache.getInstance(this).getBooleanValue("isLoadArea")) {
                    Intent intent = new Intent();
                    intent.setClass(BMapActivity.this, IndexableListViewActivity.class);
                    intent.putExtra("tag", "HomeCity");
                    startActivityForResult(intent, 1);
                } else {
                    new AlertDialog.Builder(BMapActivity.this)
                            .setTitle("提示")
                            .setMessage("配置文件中。。。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }

                break;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // The location client is stopped and released before the map is destroyed; setting it to
        // null makes a later pass skip this block.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
        //销毁地图
        mapView.onDestroy();
    }

}
