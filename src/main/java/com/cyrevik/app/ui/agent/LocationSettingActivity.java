/*
 * Lets an agent choose a province, city and county and submit it to the server. The names come
 * from three places: the values saved in UserInfoCache when the screen opens, the result of the
 * picker activity, or a single AMap location fix started by checking rb2. The area ids come
 * straight from the picker, or from an asynchronous lookup by name in loadAreaIds. All of these
 * write the same name and id fields, and submitLocation reads whatever they hold at that moment.
 * On a response with code 200, submitLocation copies the names and ids into UserInfoCache and
 * closes the activity.
 */
package com.cyrevik.app.ui.agent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.PushDialogActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.EncryptUtils;

import org.apache.http.Header;

public class LocationSettingActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Set to this activity in onCreate and used for UserInfoCache access inside the asynchronous
     * HTTP callbacks.
     */
    private Context context;

    private RadioGroup radioGroup;

    private Button publishButton;

    private TextView locationText;

    /**
     * Created in initLocationClient but started only when rb2 is checked. It is stopped after the
     * first good fix, after a picker result and in onPause, and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;

    private AMapLocationClientOption locationOption = null;

    private String unionId;

    /**
     * An empty provinceId means no usable area, and submitLocation refuses to post while it is
     * empty. It is filled either by loadAreaIds or by the picker's "id1" extra.
     */
    private String provinceId = "";

    private String cityId = "";

    private String countyId = "";

    /**
     * Must hold at least two characters whenever loadAreaIds or submitLocation runs, because both
     * send province.substring(0, 2).
     */
    private String province = "";

    private String city = "";

    private String county = "";

    /**
     * Display-only form of city. The full name is what gets sent and cached.
     */
    private String cityShort = "";

    private String countyShort = "";

    /**
     * "1" while rb1 is checked, which is the initial state. "2" after rb2 starts a location fix.
     * submitLocation uses it to decide which cache keys to write.
     */
    private String locationType = "1";

    /**
     * Rebuilt on each submit from the endpoint and unionId.
     */
    private String postUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationsetting);
        context = this;
        initViews();
    }

    /**
     * Shown when rb2 starts locating. The first location callback dismisses it, whether or not the
     * fix succeeded.
     */
    ProgressDialog progressDialog;

    /**
     * Reads unionid and the names saved by an earlier successful submit. Only when all three names
     * are non-empty are their ids looked up and the names displayed, so a first visit starts with
     * empty ids.
     */
    private void initViews() {
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        province = UserInfoCache.getInstance(context).getUserInfo("provincenameset");
        city = UserInfoCache.getInstance(context).getUserInfo("cityset");
        county = UserInfoCache.getInstance(context).getUserInfo("countyset");
        progressDialog = new ProgressDialog(LocationSettingActivity.this);

        findViewById(R.id.re_location).setOnClickListener(this);

        publishButton = (Button) findViewById(R.id.btn_publish);
        locationText = (TextView) findViewById(R.id.tv_location);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // The check happens before the listener is attached, so selecting the default rb1 does not
        // run onCheckedChanged or start locating.
        radioGroup.check(R.id.rb1);
        radioGroup.setOnCheckedChangeListener(this);
        publishButton.setOnClickListener(this);
        // Must run before any rb2 check, because onCheckedChanged calls
        // locationClient.startLocation.
        initLocationClient();
        if (!StringUtils.isEmpty(province) && !StringUtils.isEmpty(city) && !StringUtils.isEmpty(county)) {
            loadAreaIds();
            // Names longer than five characters are cut to their first three plus "...". For
            // example, "ABCDEF" is shown as "ABC...", while "ABCDE" is shown whole.
            if (city.length() > 5) {
                cityShort = city.substring(0, 3) + "...";
            } else {
                cityShort = city;
            }
            if (county.length() > 5) {
                countyShort = county.substring(0, 3) + "...";
            } else {
                countyShort = county;
            }
            locationText.setText(province + " " + cityShort + " " + countyShort);
        }
    }

    /**
     * Looks up the ids for the current names. The ids arrive later on the callback, so a publish
     * tap made before the response finds provinceId empty and gets the error dialog.
     */
    private void loadAreaIds() {
        String url = "https://web.app.example/xfapi/index.php?act=area&op=getAreaInfo";

        final RequestParams requestParams = new RequestParams();
        requestParams.put("province", province.substring(0, 2));  // 省份名字
        requestParams.put("city", city); // 城市名字
        requestParams.put("county", county); // 地区名字
        requestParams.toString();
        // The ids of the previous names are dropped, so the new names are never submitted with them.
        provinceId = cityId = countyId = "";
        HttpHelper.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int responseId, Header[] header, byte[] body, Throwable throwable) {
            }

            @Override
            public void onSuccess(int responseId, Header[] header, byte[] body) {
                String bodyStr = new String(body);
                try {
                    JSONObject jsonBody = JSON.parseObject(bodyStr);
                    int error_code = jsonBody.getIntValue("code");
                    if (error_code == 200) {
                        // Ids are set in order: province, then city, then county. If a later block
                        // is missing, the exception is caught after the earlier ids were already
                        // replaced. A code other than 200, or a failed request, leaves all ids
                        // empty.
                        provinceId = jsonBody.getJSONObject("datas").getJSONObject("provinceData").getString("area_id");
                        cityId = jsonBody.getJSONObject("datas").getJSONObject("cityData").getString("area_id");
                        countyId = jsonBody.getJSONObject("datas").getJSONObject("countyData").getString("area_id");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /*
     * 初始化定位
     */
    private void initLocationClient() {
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(3500);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
    }


    /**
     * Request code 0 is the one onActivityResult checks for.
     */
    private void openLocationPicker() {
        Intent intent = new Intent();
        intent.setClass(this, PushDialogActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Shows an error when no province id is known. When unionId is empty it returns without a
     * request or a message.
     */
    private void submitLocation() {
        if (TextUtils.isEmpty(provinceId)) {
            DialogUtils.showErrorDialog(LocationSettingActivity.this, "请选择代理商位置");
        } else {
            RequestParams params = new RequestParams();
            if (!StringUtils.isEmpty(unionId)) {
                String url = "https://api.app.example/v1/agent-location-set";
                // EncryptUtils.encrypt combines the endpoint with unionId, and its result is the
                // URL actually posted to.
                postUrl = EncryptUtils.encrypt(url, unionId);

                params.put("location_type", locationType);
                params.put("provincename", province.substring(0, 2));
                params.put("cityname", city);
                params.put("areaname", county);
                params.put("provinceid", provinceId);
                params.put("cityid", cityId);
                params.put("areaid", countyId);
                params.toString();
                HttpHelper.post(postUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int responseId, Header[] header, byte[] body, Throwable throwable) {
                        showToast2("服务器访问失败");
                    }

                    @Override
                    public void onSuccess(int responseId, Header[] header, byte[] body) {
                        String bodyStr = new String(body);
                        try {
                            JSONObject jsonBody = JSON.parseObject(bodyStr);
                            int error_code = jsonBody.getIntValue("code");
                            if (error_code == 200) {
                                // Each name is saved only when non-empty. initViews reads these
                                // three keys back on the next visit.
                                if (!StringUtils.isEmpty(province)) {
                                    UserInfoCache.getInstance(context).setUserInfo("provincenameset", province);
                                }
                                if (!StringUtils.isEmpty(city)) {
                                    UserInfoCache.getInstance(context).setUserInfo("cityset", city);
                                }
                                if (!StringUtils.isEmpty(county)) {
                                    UserInfoCache.getInstance(context).setUserInfo("countyset", county);
                                }
                                // Type "1" writes names, ids, regionType "3" and a true "setchage"
                                // flag. Type "2" only sets that flag to false. Note that the
                                // "province" key receives the id, not the name.
                                if ("1".equals(locationType)) {
                                    UserInfoCache.getInstance(context).setUserInfo("city", city);
                                    UserInfoCache.getInstance(context).setUserInfo("cityCode", cityId);
                                    UserInfoCache.getInstance(context).setUserInfo("province", provinceId);
                                    UserInfoCache.getInstance(context).setUserInfo("district", county);
                                    UserInfoCache.getInstance(context).setUserInfo("districtCode", countyId);
                                    UserInfoCache.getInstance(context).setUserInfo("regionType", "3");
                                    UserInfoCache.getInstance(context).setBooleanValue("setchage", true);
                                } else if ("2".equals(locationType)) {
                                    UserInfoCache.getInstance(context).setBooleanValue("setchage", false);
                                }
                                // Runs for either type whenever a city id is known, so for type
                                // "2" the city and district keys are updated here as well. The
                                // "province" key is still left untouched.
                                if (!StringUtils.isEmpty(cityId)) {
                                    UserInfoCache.getInstance(context).setUserInfo("district", county);
                                    UserInfoCache.getInstance(context).setUserInfo("districtCode", countyId);
                                    UserInfoCache.getInstance(context).setUserInfo("cityCode", cityId);
                                    UserInfoCache.getInstance(context).setUserInfo("city", city);
                                    UserInfoCache.getInstance(context).setUserInfo("regionType", "3");
                                }
                                // Reached only on code 200. Any other code keeps the screen open
                                // and shows nothing.
                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    /*
     * 定位回调方法
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Dismissing first makes the dialog close on failed fixes too. A null location changes
            // nothing.
            progressDialog.dismiss();
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    LatLng currentlatlng = new LatLng(location.getLatitude(), location.getLongitude());
                    province = location.getProvince();
                    city = location.getCity();
                    county = location.getDistrict();
                    if (city.length() > 5) {
                        cityShort = city.substring(0, 3) + "...";
                    } else {
                        cityShort = city;
                    }
                    if (county.length() > 5) {
                        countyShort = county.substring(0, 3) + "...";
                    } else {
                        countyShort = county;
                    }
                    locationText.setText(province + " " + cityShort + " " + countyShort);
                    // Stops after the first good fix, so later fixes cannot overwrite the names.
                    // loadAreaIds then clears the old ids and resolves the new ones.
                    locationClient.stopLocation();
                    loadAreaIds();
                } else {
                    // Only logged. The client keeps trying at its interval until a fix succeeds or
                    // onPause stops it.
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    };


    /**
     * Any result with data under request code 0 replaces names and ids from the extras, so no id
     * lookup is needed. If an extra such as "CityName" is missing, length() throws and the
     * exception is caught. Fields assigned before that point keep their new values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == 0) {
            try {
                String cityName = data.getStringExtra("cityname");
                provinceId = data.getStringExtra("id1");
                cityId = data.getStringExtra("id2");
                countyId = data.getStringExtra("id3");
                province = data.getStringExtra("Provincename");
                city = data.getStringExtra("CityName");
                county = data.getStringExtra("DistrictName");
                if (city.length() > 5) {
                    cityShort = city.substring(0, 3) + "...";
                } else {
                    cityShort = city;
                }
                if (county.length() > 5) {
                    countyShort = county.substring(0, 3) + "...";
                } else {
                    countyShort = county;
                }
                locationText.setText(province + " " + cityShort + " " + countyShort);
                // Stopping here keeps a pending location fix from replacing the picked area.
                locationClient.stopLocation();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationClient != null) {
            locationClient.stopLocation();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }


    /**
     * Each rb2 check starts a fresh fix and shows the dialog. Going back to rb1 only changes the
     * type; it neither stops a running fix nor restores the earlier names.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                locationType = "1";
                break;
            case R.id.rb2:
                progressDialog.show();
                locationClient.startLocation();
                locationType = "2";
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The area row opens the picker, and the publish button submits.
        switch (v.getId()) {
            case R.id.re_location:
                openLocationPicker();
                break;
            case R.id.btn_publish:
                submitLocation();
                break;

        }
    }
}
