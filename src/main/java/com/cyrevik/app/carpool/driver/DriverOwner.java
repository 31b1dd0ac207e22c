/*
 * Shows a driver's profile for the user id passed in the launching Intent under "userid". onCreate
 * reads that id, looks up the views, then requests the driver record and fills the name, driving
 * years, avatar and rating from its "data" object. The response handler also copies any non-empty
 * ACCESS-TOKEN header into the app-wide AppConfig.accessToken field. Clicks pass the same id on to
 * the history or contact screen, or open the main screen.
 */
package com.cyrevik.app.carpool.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.cdd.PushCddActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

/**
 * 司机主页
 */
public class DriverOwner extends BaseActivity implements View.OnClickListener {
    //成员变量
    private Context context;
    private CircleImageView avatarView;//头像
    private RelativeLayout infoLayout;//历史司机点击区域
    private RatingBar ratingBar;//星级
    private TextView nameView;//姓名
    private TextView ageView;//驾龄
    private TextView homeView;//返回首页
    private TextView callView;//联系司机
    /**
     * Read once in onCreate and reused by the request and by the history and contact clicks.
     */
    private String userId;//用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverowner);
        context = this;
        Intent intent = getIntent();
        // The "userid" key is the same key this screen uses when it forwards the id in onClick.
        userId = intent.getStringExtra("userid");
        // Must run before loadDriverInfo, because the response handler writes into the view fields
        // looked up here.
        initViews();
        loadDriverInfo();
    }

    //初始化控件
    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        infoLayout = (RelativeLayout) findViewById(R.id.re_info);
        homeView = (TextView) findViewById(R.id.tv_home);
        nameView = (TextView) findViewById(R.id.tv_name);
        ageView = (TextView) findViewById(R.id.tv_driverage);
        callView = (TextView) findViewById(R.id.tv_callcdd);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
        //返回首页
        homeView.setOnClickListener(this);
        callView.setOnClickListener(this);
        //查看历史记录
        infoLayout.setOnClickListener(this);
    }

    //获取司机的相关信息
    private void loadDriverInfo() {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        HttpHelper.get("https://api.rideshare.example/mobile/driver", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Scans every header with a case-sensitive name match; if several ACCESS-TOKEN
                // headers carry values, the last one wins.
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                // The body is decoded with the platform default charset, and a parse error is not
                // caught in this handler.
                JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                // fastjson's getIntValue yields 0 when "code" is absent, so such a reply takes the
                // success branch.
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A success reply without a data object leaves the views as the layout defined
                    // them.
                    if (data != null) {
                        //显示司机信息
                        nameView.setText(data.getString("member_nickname"));
                        ageView.setText("驾龄：" + data.getString("experience"));
                        // The avatar URL is handed to the shared image loader, which fills
                        // avatarView.
                        AppConfig.imageLoader.displayImage(data.getString("member_avatar"), avatarView);
                        // score is a numeric string. For example, "4.5" gives 4.5 stars. A
                        // missing score gives none; a non-numeric value throws here, and nothing
                        // catches it.
                        ratingBar.setRating(data.getFloatValue("score"));
                    }
                } else if (code == 1001) {
                    // Code 1001 calls DeviceTokenUtils.gettoken with this screen's context, and
                    // the views are not filled.
                    DeviceTokenUtils.gettoken(context);
                } else if (code == 1005) {
                    // Code 1005 shows the server's own message. Any other non-zero code is dropped
                    // without feedback.
                    showToast2(jsonObject.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only shows a short toast. The views keep their layout defaults,
                // and the request is not retried.
                ToastUtils.showShort(context, "获取信息失败");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the three views registered in initViews.
        switch (view.getId()) {
            case R.id.re_info:
                //历史记录
                startActivity(new Intent(DriverOwner.this, UserDriverHistory.class).putExtra("userid", userId));
                break;
            case R.id.tv_home://返回首页
                // No flags or finish call are used, so this screen stays on the back stack under
                // the main screen.
                startActivity(new Intent(DriverOwner.this, MainActivity.class));
                break;
            case R.id.tv_callcdd://联系司机
                // Built with setClass instead of the two-argument constructor, with the same
                // effect as the history intent above.
                Intent intent = new Intent();
                intent.putExtra("userid", userId);
                intent.setClass(context, PushCddActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The lifecycle overrides here only call through to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
