package com.cyrevik.app.carpool.cvu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.dialog.CancelDialog;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

/**
 * Quits the express-car (快车) service, like the other services' cancel screens: shows the quit
 * rules (platform rule 808, between carpool 806, taxi 807, goodsvan 809 and driver 810) and, once
 * confirmed, posts the "user_id" extra to /mobile/vehicle/cancle, drops "cvu" from the cached
 * services and returns to the main screen.
 */
public class CvuCarCancelActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvucarcancel);
        userId = getIntent().getStringExtra("user_id");
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        loadRules();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_publish:
                final CancelDialog dialog = new CancelDialog(this, true, true);
                dialog.show();
                dialog.setOnRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    private void loadRules() {
        RequestParams params = new RequestParams();
        params.put("id", "808");
        HttpHelper.get("https://api.carpool.example/mobile/platforms/rules", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject json = readAnswer(headers, responseBody);
                if (json != null && json.getIntValue("code") == 0) {
                    JSONObject data = json.getJSONObject("data");
                    titleView.setText(data.getString("title"));
                    contentView.setText(data.getString("content"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void cancel() {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        HttpHelper.post("https://api.carpool.example/mobile/vehicle/cancle", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject json = readAnswer(headers, responseBody);
                if (json == null) {
                    return;
                }
                int code = json.getIntValue("code");
                if (code == 0) {
                    showToast2("注销成功");
                    TypeListCache.getInstance(CvuCarCancelActivity.this).getremoveenterList("cvu");
                    startActivity(new Intent(CvuCarCancelActivity.this, MainActivity.class));
                    finish();
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(CvuCarCancelActivity.this);
                } else {
                    showToast2(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }
        });
    }

    private JSONObject readAnswer(Header[] headers, byte[] responseBody) {
        for (Header header : headers) {
            if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                AppConfig.accessToken = header.getValue();
            }
        }
        try {
            return JSON.parseObject(new String(responseBody));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
