/*
 * Taxi-driver home screen: on creation it fetches the driver profile from the taxi index endpoint,
 * shows the nickname and avatar, and keeps the returned user_id for later screens. Tapping one of
 * the three rows opens the cancellation or history screen directly. Tapping personal info first
 * asks the server for open trips, and the management screen opens only when there are none. Every
 * successful response copies a non-empty ACCESS-TOKEN header into the shared
 * AppConfig.accessToken. userId stays null until the profile call succeeds, so a row tapped
 * earlier passes a null id.
 */
package com.cyrevik.app.carpool.txi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.vehicle.OrderVehiclerHistory;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

/**
 * 的士
 */
public class TxiHomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameView;//用户昵称
    private CircleImageView avatarView;//用户头像
    private RelativeLayout logoutLayout;//注销
    private RelativeLayout infoLayout;//个人信息
    private RelativeLayout historyLayout;//我的历程
    /**
     * Filled by loadProfile from data.user_id and read by onClick and checkCurrentTrip when they
     * build intents.
     */
    private String userId;//用户ID
    /**
     * Set to this in onCreate so the anonymous callbacks, where this is the handler, can still
     * build intents.
     */
    private Context context;
    /**
     * 声明AMapLocationClient类对象
     */
    private AMapLocationClient locationClient = null;
    /**
     * 定位参数
     */
    private AMapLocationClientOption locationOption = null;

    /**
     * Binds the three rows and routes every click to onClick, which switches on the view id.
     */
    private void initViews() {
        logoutLayout = (RelativeLayout) findViewById(R.id.re_logout);
        infoLayout = (RelativeLayout) findViewById(R.id.re_info);
        historyLayout = (RelativeLayout) findViewById(R.id.re_history);
        nameView = (TextView) findViewById(R.id.tv_name);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        infoLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }



    // 获取是否有行程未结束
    private void checkCurrentTrip() {
        // The dialog cannot be cancelled; both the success and failure paths close it, so the
        // screen is freed whatever the response.
        DialogUtils.showProgressDialog(this, "请求中...", false);
        RequestParams params = new RequestParams();
        // Only whether the list is empty matters, so one small page is enough.
        params.put("page", 1);
        params.put("pagesize", 5);
        HttpHelper.get("https://api.carpool.example/mobile/taxi/current", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The server may send a new token in a response header; empty values are skipped
                // so the stored token is not overwritten.
                for (Header h:headers) {
                    if(h.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(h.getValue())) {
                            AppConfig.accessToken = h.getValue();
                        }
                    }
                }
                try {
                    DialogUtils.hintProgressDialog();
                    String res = new String(bytes);
                    JSONObject jsonObject = JSON.parseObject(res);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray trips = data.getJSONArray("list");
                        // A missing list and an empty list both count as no open trips; a non-zero
                        // code falls through and nothing is shown.
                        if (trips == null || trips.size() == 0) {
                            // 未发布行程或行程全部结束，可以编辑个人信息
                            startActivity(new Intent(context,TxiManagement.class).putExtra("userid",userId));
                        } else {
                            showToast2("您有未结束的行程，无法修改个人信息");
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the dialog was already hidden at the start of
                    // the try.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtils.hintProgressDialog();
            }
        });
    }

    private void loadProfile() {
        RequestParams params = new RequestParams();
        HttpHelper.get("https://api.carpool.example/mobile/taxi/index", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h:headers) {
                    if(h.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(h.getValue())) {
                            AppConfig.accessToken = h.getValue();
                        }
                    }
                }
                String res = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(res);
                int code = jsonObject.getIntValue("code");
                // Only code 0 updates the views. Code 1004 shows the server message, and any other
                // code is ignored, which leaves userId null.
                if (code == 0) {
                    userId = jsonObject.getJSONObject("data").getString("user_id");
                    nameView.setText(jsonObject.getJSONObject("data").getString("member_nickname"));
                    AppConfig.imageLoader.displayImage(jsonObject.getJSONObject("data").getString("member_avatar"), avatarView);
                }else if (code == 1004) {
                    showToast2(jsonObject.getString("message"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_info:
                // Editing personal info goes through the open-trip check instead of opening
                // directly.
                checkCurrentTrip();
                break;
            case R.id.re_logout://注销
                startActivity(new Intent(context,TxiCancelActivity.class).putExtra("user_id",userId));
                break;
            case R.id.re_history://历史
                // The history screen is shared with other modules, and the "txi" extra selects
                // taxi records.
                startActivity(new Intent(context,OrderVehiclerHistory.class).putExtra("cate","txi"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "VehicleHomeActivity";
        setContentView(R.layout.activity_txi);
        context = this;
        // Views must be bound before loadProfile, because its callback writes to nameView and
        // avatarView.
        initViews();
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
