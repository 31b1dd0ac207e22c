/*
 * Edits the user's signature, prefilled from UserInfoCache. Submit accepts up to 30 characters. A
 * non-empty text is saved to the cache and returned to the caller with RESULT_OK under the sign
 * extra, an empty one just closes the screen, and a longer one shows a toast and keeps the screen
 * open. title, set in onCreate, names the page for MobclickAgent page timing in onResume and
 * onPause.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

public class SignActivity extends BaseActivity {

    private EditText signEdit;
    private Button submitButton;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        title = "MyAccountinfoAutograph";
        context = this;
        signEdit = (EditText) findViewById(R.id.et_sign);
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("sign"))) {
            signEdit.setText(UserInfoCache.getInstance(context).getUserInfo("sign"));
            // Puts the cursor after the end of the prefilled text.
            signEdit.setSelection(signEdit.length());
        }
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length counts UTF-16 chars, so 30 is the upper bound: 30 characters pass, and 31
                // show the error toast.
                if (signEdit.getText().toString().length() <= 30) {
                    if (signEdit.getText().toString().length() != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("sign", signEdit.getText().toString());
                        UserInfoCache.getInstance(context).setUserInfo("sign", signEdit.getText().toString());
                        setResult(RESULT_OK, intent);
                    }
                    // Also reached for empty text, which finishes without setResult, so the caller
                    // gets the default cancelled result.
                    finish();
                } else {
                    Toast.makeText(context, "签名字数不正确请重新输入", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }
}
