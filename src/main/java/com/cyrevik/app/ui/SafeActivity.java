/*
 * Account-security screen that sends each of three rows to another screen: the password row opens
 * ReSetPwdActivity with a "type" of "3" and a title extra, the phone row opens BindPhoneActivity,
 * and the pay-password row checks the cached "mobile_bind" value first. A user whose value is "0"
 * gets a web page for mobile binding instead of ChangePayPwdActivity. Page visits are reported to
 * MobclickAgent under the title set in onCreate.
 */
package com.cyrevik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

//我的账户安全
public class SafeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        // This page name is reported by both onResume and onPause, so it must be set here, before
        // either of them runs.
        title = "MyAccountinfoSecurity";
        RelativeLayout re_password = (RelativeLayout) findViewById(R.id.re_password);
        RelativeLayout re_phone = (RelativeLayout) findViewById(R.id.re_phone);
        RelativeLayout re_zf = (RelativeLayout) findViewById(R.id.re_pay_pwd);
        re_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "type" extra of "3" and the title string tell the shared reset-password
                // screen which mode to show.
                startActivity(new Intent(SafeActivity.this, ReSetPwdActivity.class)
                        .putExtra("type", "3")
                        .putExtra("title", "修改密码")
                );
            }
        });
        re_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SafeActivity.this, BindPhoneActivity.class));
            }
        });
        re_zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value "0" counts as not bound, and it sends the user to the
                // binding web page. Any other value opens the pay-password screen.
                if (UserInfoCache.getInstance(SafeActivity.this).getUserInfo("mobile_bind").equals("0")){
                    startActivity(new Intent(SafeActivity.this,WebViewActivity.class).putExtra("url","https://web.example/wap/tmpl/member/member_mobile_bind.html"));
                }else {
                    startActivity(new Intent(SafeActivity.this, ChangePayPwdActivity.class));
                }


            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This call closes the page span that onPageStart opened in onResume, and both use the
        // same title.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
