/*
 * Settings screen that shows the cache size with a clear action, links to the about page, and runs
 * a two-step logout. The logout button is shown only when CommonUtils.checkLogin passes at
 * creation, and tapping it with no cached "key" only shows a toast. Logout first sends a
 * device-unbind request through HttpHelper. On success, that request stores any ACCESS-TOKEN
 * header in AppConfig, clears the "bind" flag, and then posts the key to the logout API. Only a
 * response whose "datas" is true clears the cached user data and session, stops LocationService,
 * opens LoginActivity and finishes this screen.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.ActivityStack;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.service.LocationService;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CacheUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity{
    private Context context;
    private RelativeLayout cleanLayout;
    private RelativeLayout aboutLayout;
    private TextView cacheSizeText;
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysetting);
        context = this;
        initViews();
    }


    private void initViews() {
        cleanLayout = (RelativeLayout) findViewById(R.id.re_clean);
        aboutLayout = (RelativeLayout) findViewById(R.id.re_about);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        // 检查登录信息
        if (CommonUtils.checkLogin(context)) {
            // Visibility is decided once at creation and is not checked again later.
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }

        // 获取所有缓存
        cacheSizeText = (TextView) findViewById(R.id.tv_nums);

        // If reading the size throws, the error is only printed and the label keeps the text it
        // had.
        try {
            String cacheSize = CacheUtils.getTotalCacheSize(context);
            cacheSizeText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 清除缓存
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears first and then reads the size again, so the label shows what remains
                // after clearing.
                CacheUtils.clearAllCache(context);
                try {
                    String cacheSize = CacheUtils.getTotalCacheSize(context);
                    cacheSizeText.setText(cacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AboutActivity.class));
            }
        });

        // 退出登录
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty key shows a toast and makes no network call.
                if (TextUtils.isEmpty(UserInfoCache.getInstance(SettingActivity.this).getUserInfo("key"))){
                    showToast2("请登录");
                }else {
                    unbindDevice();
                }

            }
        });
    }



    /***
     * 解绑设备，成功之后再调用退出登录
     */
    private void unbindDevice() 
    {
        RequestParams params = new RequestParams();
        // The unbind request sends the cached "unionid" as unionid and the cached "fxid" as
        // member_id.
        params.put("unionid", UserInfoCache.getInstance(this).getUserInfo("unionid"));
        params.put("member_id", UserInfoCache.getInstance(this).getUserInfo("fxid"));
        params.toString();
        String url = "https://device.example/mobile/device/unbind";
        // logout() runs only from onSuccess. On failure a message is shown and the user stays
        // logged in.
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showToast2("退出登录失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Scans every response header. A non-empty ACCESS-TOKEN value replaces the stored
                // token (the last one wins if several appear), and an empty value leaves the old
                // token unchanged.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }

                try {
                    // The bind flag is cleared before the logout request is sent, so it stays
                    // false even if logout then fails.
                    UserInfoCache.getInstance(SettingActivity.this).setBooleanValue("bind",false);
                    logout();

                } catch (Exception e) {
                    // An exception while setting the flag or starting logout is only printed, and
                    // the user stays on this screen.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Each outcome handled below hides this indicator again: error, error body, false "datas",
        // success, or a JSON parse failure.
        showLoading("正在退出登陆..");
        Map<String,Object> map = new HashMap<>();
        map.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
        new ApiClient().post("https://web.example/xfapi/index.php?act=logout", map, new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                hideLoading();
                showToast2("退出登录失败");
            }

            @Override
            public void onSuccess(final String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // An error is detected by the substring "error" anywhere in the raw response,
                    // checked before "datas" is read as a boolean. The message is then taken from
                    // datas.error.
                    if (result.contains("error")) {
                        hideLoading();
                        showToast2(jsonObject.getJSONObject("datas").getString("error"));

                    } else {
                        // getBooleanValue yields false when "datas" is absent, which leads to the
                        // failure toast.
                        boolean datas = jsonObject.getBooleanValue("datas");
                        if (datas) {
                            // All logout cleanup, navigation and finishing happen together in a
                            // single runnable on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    // Runs before LoginActivity starts. The cached "data" is then
                                    // emptied and "isLogin" set to false.
                                    ActivityStack.removeAllActivity();
                                    UserInfoCache.getInstance(context).setUserInfo("data","");
                                    UserInfoCache.getInstance(context).setBooleanValue("isLogin", false);
                                    MYApplication.getInstance().logout();

                                    startActivity(new Intent(SettingActivity.this, LoginActivity.class)
                                            .putExtra("setingtype","1")
                                    );
                                    // The session string is cleared and the location service
                                    // stopped after the login screen has been requested, but
                                    // before this screen finishes.
                                    AppConfig.userSession = "";
                                    Intent intent = new Intent(context, LocationService.class);
                                    stopService(intent);
                                    finish();

                                }
                            });
                        } else {
                            hideLoading();
                            showToast2("退出登录失败");
                        }

                    }
                } catch (JSONException e) {
                    hideLoading();
                    e.printStackTrace();
                }
            }
        });
    }



}
