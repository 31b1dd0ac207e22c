package com.cyrevik.app.carpool.bus;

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
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

/**
 * The coach operator's home, like the other services' driver homes: the profile from
 * /mobile/coach/index, and the way to publish a line (BusLineDetailActivity, as ChangeBuslineActivity
 * adds one), to manage the lines (ChangeBuslineActivity) and to quit the service (BuscancleActivity),
 * each given the operator's user id.
 */
public class BusHomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameView;
    private TextView plateView;
    private CircleImageView avatarView;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bushome);
        nameView = (TextView) findViewById(R.id.tv_name);
        plateView = (TextView) findViewById(R.id.type_plate);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.re_publish).setOnClickListener(this);
        findViewById(R.id.re_line).setOnClickListener(this);
        findViewById(R.id.re_logout).setOnClickListener(this);
        loadProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.re_publish:
                startActivity(new Intent(this, BusLineDetailActivity.class).putExtra("user_id", userId));
                break;
            case R.id.re_line:
                startActivity(new Intent(this, ChangeBuslineActivity.class).putExtra("user_id", userId));
                break;
            case R.id.re_logout:
                startActivity(new Intent(this, BuscancleActivity.class).putExtra("user_id", userId));
                break;
        }
    }

    private void loadProfile() {
        HttpHelper.get("https://api.carpool.example/mobile/coach/index", new RequestParams(), new AsyncHttpResponseHandler() {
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
                        userId = data.getString("user_id");
                        nameView.setText(data.getString("member_nickname"));
                        plateView.setText(data.getString("coachtype") + "   车牌号：" + data.getString("plates"));
                        AppConfig.imageLoader.displayImage(data.getString("member_avatar"), avatarView);
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(BusHomeActivity.this);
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
