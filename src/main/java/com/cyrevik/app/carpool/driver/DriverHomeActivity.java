/*
 * Driver personal-center screen: on creation it fetches the driver's profile, keeps the returned
 * driver_id and shows the nickname and avatar, while three rows lead to profile editing, trip
 * history and account cancellation. Profile editing is opened only after a second request confirms
 * there is no ongoing trip. Both requests' success handlers copy a non-empty ACCESS-TOKEN response
 * header into AppConfig.accessToken before reading the JSON body.
 */
package com.cyrevik.app.carpool.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.cdd.CddCancelActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

/**
 * 司机端-个人中心
 */

public class DriverHomeActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private RelativeLayout infoLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout logoutLayout;
    private TextView nameText;
    private CircleImageView avatarView;

    /**
     * Set only when the index request returns code 0; until then it is null, and the info and
     * logout rows forward that null in their intent extras.
     */
    private String driverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "DriverHomeActivity";
        setContentView(R.layout.activity_driver);
        context = this;
        // Views must be bound before loadDriverInfo, because its callback writes to nameText and
        // avatarView.
        initViews();
        loadDriverInfo();
    }

    private void initViews() {
        infoLayout = (RelativeLayout) findViewById(R.id.re_info);
        historyLayout = (RelativeLayout) findViewById(R.id.re_history);
        logoutLayout = (RelativeLayout) findViewById(R.id.re_logout);
        nameText = (TextView) findViewById(R.id.tv_name);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        infoLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_info:
                //进入个人资料 检测是否有进行中的行程:需要先结束行程才能继续操作
                checkCurrentTrip();
                break;
            case R.id.re_history:
                //行程历史
                startActivity(new Intent(context, OrderDriverHistory.class));
                break;
            case R.id.re_logout:
                //注销/退出账号
                startActivity(new Intent(context, CddCancelActivity.class).putExtra("user_id", driverId));
                break;
            default:
                break;
        }
    }

    private void loadDriverInfo() {
        HttpHelper.get("https://api.carpool.example/mobile/driver/index", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Header names are matched case-sensitively with equals; an empty header value
                // leaves the previously stored token in place.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                JSONObject object = JSON.parseObject(new String(responseBody));
                // Code 0 fills the profile, 1001 asks DeviceTokenUtils for a fresh token, 1004
                // shows the server's message, and any other code changes nothing on screen.
                if (object.getIntValue("code") == 0) {
                    // The same "data" object is looked up three times, once for each of driver_id,
                    // member_nickname and member_avatar.
                    driverId = object.getJSONObject("data").getString("driver_id");
                    nameText.setText(object.getJSONObject("data").getString("member_nickname"));
                    AppConfig.imageLoader.displayImage(object.getJSONObject("data").getString("member_avatar"), avatarView);
                } else if (object.getIntValue("code") == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else if (object.getIntValue("code") == 1004) {
                    showToast2(object.getString("message"));
                }
            }
        });
    }

    /**
     * 检查当前是否有进行中的行程
     */
    private void checkCurrentTrip() {
        // The progress dialog is dismissed in both the failure and success callbacks, so every
        // completed request closes it.
        DialogUtils.showProgressDialog(this, "请求中...", false);
        RequestParams params = new RequestParams();
        // Only whether the list is empty matters, so the first page of 5 entries is enough to
        // decide.
        params.put("page", 1);
        params.put("pagesize", 5);
        HttpHelper.get("https://api.carpool.example/mobile/driver/current", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                try {
                    // Dismissing before parsing means the dialog closes even when the parsing
                    // below throws into the catch block.
                    DialogUtils.hintProgressDialog();
                    JSONObject object = JSON.parseObject(new String(responseBody));
                    // A non-zero code falls through silently: the dialog is already gone and no
                    // screen is opened.
                    if (object.getIntValue("code") == 0) {
                        JSONArray array = object.getJSONObject("data").getJSONArray("list");
                        // A missing or empty list means no trip is in progress, for example list =
                        // [] opens DriverManagementActivity; one or more entries show the toast
                        // instead.
                        if (array != null && array.size() != 0) {
                            //当前有正在进行的行程-提示要完成行程后才能继续操作
                            showToast2("您有未结束的行程，无法修改个人信息");
                        } else {
                            //进入个人资料
                            startActivity(new Intent(context, DriverManagementActivity.class).putExtra("userid", driverId));
                        }
                    }
                } catch (Exception e) {
                    // Parsing or navigation errors are only printed, leaving the driver on this
                    // screen.
                    e.printStackTrace();
                }
            }
        });
    }
}
