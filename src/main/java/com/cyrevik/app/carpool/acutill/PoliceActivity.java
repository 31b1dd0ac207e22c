/*
 * Shows the emergency screen for a trip: it reads the trip id, endpoints and category from the
 * launching intent, loads the member's saved emergency contact, and starts a single high-accuracy
 * location fix. A successful fix stores the coordinates as strings and posts message 1 to the
 * handler, which fetches the current trip from the server only when no category came with the
 * intent. The share row opens a confirm dialog and then a share sheet; the alarm row opens
 * StartPoliceActivity with the trip id and coordinates; the save button posts the typed number.
 * Each successful response may replace AppConfig.accessToken from an ACCESS-TOKEN header.
 */
package com.cyrevik.app.carpool.acutill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.dialog.ShareRouteDialog;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.CleanEditText;
import com.cyrevik.app.widget.SpreadShareDialog;

import org.apache.http.Header;

public class PoliceActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {


    private Context context;
    private RelativeLayout shareLayout, policeLayout;
    private CleanEditText phoneEdit;
    private TextView changeButton;
    /**
     * Filled from intent extras in initViews and possibly overwritten by loadCurrentInfo; infoId
     * must be non-empty before the share or alarm rows do anything, and cate being empty is what
     * triggers the server lookup.
     */
    private String infoId, origin, destination, cate;
    /**
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient locationClient = null;
    /**
     * 声明AMapLocationClientOption对象
     */
    public AMapLocationClientOption locationOption = null;
    /**
     * 当前定位坐标
     */
    LatLng latLng;

    /**
     * Created with the activity on the main thread, so handleMessage runs there; the only handled
     * message is 1, sent after a successful location fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (StringUtils.isEmpty(cate)) {
                        loadCurrentInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Because setOnceLocation(true) asks for a single fix, the 60000 ms interval does not produce
     * repeated updates; the cache is disabled so the fix is fresh, and the HTTP timeout is 20000
     * ms. Results arrive in onLocationChanged.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(60000);
        locationOption.setNeedAddress(true);
        locationOption.setWifiActiveScan(true);
        locationOption.setHttpTimeOut(20000);
        locationOption.setOnceLocation(true);
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    private void initViews() {
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        policeLayout = (RelativeLayout) findViewById(R.id.rl_police);
        shareLayout.setOnClickListener(this);
        policeLayout.setOnClickListener(this);
        phoneEdit = (CleanEditText) findViewById(R.id.et_tel);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        changeButton = (TextView) findViewById(R.id.tv_chage);
        changeButton.setOnClickListener(this);
        // Missing extras come back as null, which is why the later checks go through
        // StringUtils.isEmpty rather than comparing to "".
        cate = getIntent().getStringExtra("cate");
        infoId = getIntent().getStringExtra("id");
        origin = getIntent().getStringExtra("origin");
        destination = getIntent().getStringExtra("destination");
        // Called last because its response callback writes to phoneEdit and changeButton, which
        // must already be bound.
        loadEmergencyInfo();
    }

    /**
     * 分享行程确认框
     */
    private void showConfirmDialog() {
        // Left button just closes; right button opens the share sheet and then closes this dialog.
        final ShareRouteDialog shareRouteDialog = new ShareRouteDialog(context, origin, destination);
        shareRouteDialog.show();
        shareRouteDialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareRouteDialog.dismiss();
            }
        });
        shareRouteDialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
                shareRouteDialog.dismiss();
            }
        });
    }

    private void showShareDialog() {
        // 分享dialog
        try {
            String avatar = UserInfoCache.getInstance(context).getUserInfo("avatar");
            String nickname = UserInfoCache.getInstance(context).getUserInfo("username");
            String phone = UserInfoCache.getInstance(context).getUserInfo("tel");
            ShareContent content = new ShareContent();
            content.setTitle("你的好友人身财产安全正受到威胁，请立即与他联系");
            // Text is the cached nickname and phone joined by a colon, e.g. nickname "li" and
            // phone "138" give "li:138".
            content.setText(nickname + ":" + phone);
            String path = "https://web.carpool.example" + "/emergentcy/?#/?info_id=" + infoId + "&cates=" + cate;
            content.setWeixin_url("https://web.carpool.example" + "/emergentcy/?info_id=" + infoId + "&cates=" + cate);
            // Uses the member's avatar as the share image, falling back to a fixed icon when no
            // avatar is cached.
            if (StringUtils.isEmpty(avatar)) {
                content.setImageUrl("https://api.carpool.example/icon/emergence/police.png");
            } else {
                content.setImageUrl(avatar);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            SpreadShareDialog spreadShareDialog = new SpreadShareDialog();
            spreadShareDialog.show(fragmentManager, null);
            spreadShareDialog.setData(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends no parameters; on code 0 with a non-null data object it replaces infoId, origin,
     * destination and cate. Nothing on screen changes, the new values are only read on the next
     * click. Failures are ignored.
     */
    private void loadCurrentInfo() {
        String loadUrl = "https://api.carpool.example/mobile/info/current";
        RequestParams params = new RequestParams();
        HttpHelper.get(loadUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Scans every response header; a non-empty ACCESS-TOKEN value replaces the shared
                // token used by later requests. The same loop appears in every success handler.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String info = new String(responseBody);
                try {
                    JSONObject root = JSON.parseObject(info);
                    int code = root.getIntValue("code");
                    if (code == 0) {
                        JSONObject dec = root.getJSONObject("data");
                        if (dec != null) {
                            infoId = dec.getString("info_id");
                            origin = dec.getString("origin");
                            destination = dec.getString("destination");
                            cate = dec.getString("cates");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * The mobile value is the EditText's current content; the save button is only enabled at
     * exactly 11 characters, so normally an 11-character string is sent.
     */
    private void savePoliceContact() {
        String postUrl = "https://api.carpool.example/mobile/emergentcy/gen";
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("mobile", phoneEdit.getText());
        params.toString();
        HttpHelper.post(postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String content = new String(responseBody);
                try {
                    JSONObject root = JSON.parseObject(content);
                    int code = root.getIntValue("code");
                    // Code 0 confirms with a toast and 1001 hands over to
                    // DeviceTokenUtils.gettoken; any other code produces no feedback.
                    if (code == 0) {
                        showToast2("紧急联系人保存成功!");
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 网络错误时没有响应体
                if (responseBody != null) {
                    String result = new String(responseBody);
                    showToast2(result);
                }
            }
        });
    }

    /**
     * Fetches the saved emergency contact for the cached member id and, on code 0, puts it in the
     * phone field.
     */
    private void loadEmergencyInfo() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.toString();
        String postUrl = "https://api.carpool.example/mobile/emergentcy/info";
        HttpHelper.get(postUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String content = new String(responseBody);
                try {
                    JSONObject root = JSON.parseObject(content);
                    int code = root.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = root.getJSONObject("data");
                        // If data is missing, getString throws on null and the catch block below
                        // swallows it, leaving the field empty.
                        String mobile = data.getString("mobile");
                        // setText fires PhoneTextWatcher, which would enable the button for an
                        // 11-character number; the next three lines run afterwards and put the
                        // button back into its disabled state.
                        phoneEdit.setText(mobile);
                        changeButton.setText("设置/修改");
                        changeButton.setBackgroundResource(R.drawable.btn_green_pressed_shape);
                        changeButton.setEnabled(false);
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both the share and alarm rows refuse with a toast until infoId is known, from the intent
        // or from loadCurrentInfo.
        switch (view.getId()) {
            case R.id.rl_share:
                if (!StringUtils.isEmpty(infoId)) {
                    showConfirmDialog();
                } else {
                    showToast2("暂无行程");
                }
                break;

            case R.id.rl_police:
                if (!StringUtils.isEmpty(infoId)) {
                    // latitude and longitude stay null until the first successful fix, in which
                    // case the extras are null.
                    startActivity(new Intent(context, StartPoliceActivity.class).putExtra("id", infoId).putExtra("lat", latitude).putExtra("lng", longitude));
                } else {
                    showToast2("暂无行程");
                }
                break;

            case R.id.tv_chage:  //保存紧急联系人
                savePoliceContact();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police);
        // context must be set before initViews, whose network calls read UserInfoCache through it.
        context = this;
        initViews();
        initLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.onDestroy();
            locationClient = null;
        }
        // Drops any pending message 1 so loadCurrentInfo is not started after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * String forms of the last fix, passed as string extras to StartPoliceActivity, which reads
     * them back with getStringExtra.
     */
    String latitude;
    String longitude;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // A zero error code is the success case; any other code is only logged and the
            // previously stored coordinates are kept.
            if (aMapLocation.getErrorCode() == 0) {
                // 获取经纬度
                latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                latitude = String.valueOf(aMapLocation.getLatitude());
                longitude = String.valueOf(aMapLocation.getLongitude());
                // Sent only after both strings are set, so the handler's lookup runs with
                // coordinates already available.
                handler.sendEmptyMessage(1);
            } else {
                Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            }
        }
    }

    class PhoneTextWatcher implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only at exactly 11 characters: 10 or 12 characters both show
            // the disabled state.
            boolean isChange = phoneEdit.getText().length() == 11 ? true : false;
            if (isChange) {
                changeButton.setText("    保存    ");
                changeButton.setBackgroundResource(R.drawable.btn_green_normal_shape);
                changeButton.setEnabled(true);
            } else {
                changeButton.setText("设置/修改");
                changeButton.setBackgroundResource(R.drawable.btn_green_pressed_shape);
                changeButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
