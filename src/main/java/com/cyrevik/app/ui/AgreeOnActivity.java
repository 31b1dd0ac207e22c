package com.cyrevik.app.ui;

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
import com.cyrevik.app.carpool.comeon.CarWonActivity;
import com.cyrevik.app.carpool.comeon.FreeCarComeActivity;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

/**
 * Shows the platform agreement or rules whose id comes in the "id" extra (for example 101 coach
 * tickets, 201 carpool, 901 new-user gift, 902 promotion), read from /mobile/platforms/rules like
 * the cancel screens read theirs. With a "cate" extra ("edc" 顺风车 or "cvu" 快车) the agreement
 * precedes joining that service, and the agree button opens its application form.
 */
public class AgreeOnActivity extends BaseActivity {
    private TextView titleText;
    private TextView contentText;
    private String cate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreeon);
        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cate = getIntent().getStringExtra("cate");
        View agreeButton = findViewById(R.id.btn_agree);
        if ("edc".equals(cate) || "cvu".equals(cate)) {
            agreeButton.setVisibility(View.VISIBLE);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AgreeOnActivity.this,
                            "edc".equals(cate) ? FreeCarComeActivity.class : CarWonActivity.class));
                    finish();
                }
            });
        } else {
            agreeButton.setVisibility(View.GONE);
        }
        loadRules(getIntent().getStringExtra("id"));
    }

    private void loadRules(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpHelper.get("https://api.carpool.example/mobile/platforms/rules", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    JSONObject json = JSON.parseObject(new String(responseBody));
                    int code = json.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        titleText.setText(data.getString("title"));
                        contentText.setText(data.getString("content"));
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(AgreeOnActivity.this);
                    } else {
                        showToast2(json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }
        });
    }
}
