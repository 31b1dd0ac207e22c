/*
 * Lets a signed-in user change the login password and then signs them out. Each of the three
 * inputs gets a watcher that enables the save button only when all three are non-empty. Tapping
 * save checks that the new and confirm entries match, posts the change with the session key, and
 * on success calls logout. logout posts a logout request and, when the server answers true, clears
 * the activity stack and starts LoginActivity. Server errors come as an error string under datas
 * and are shown as toasts, and onResume and onPause report the page named by title to
 * MobclickAgent.
 */
package com.cyrevik.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.ActivityStack;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.widget.CleanEditText;

import org.apache.http.Header;

/**
 * 修改登陆密码界面
 */
public class PasswordActivity extends BaseActivity {
    private CleanEditText oldPasswordInput;//原密码
    private CleanEditText newPasswordInput;//新密码
    private CleanEditText confirmPasswordInput;//确认密码
    private Button confirmButton;//保存
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // title is the page name passed to MobclickAgent in onResume and onPause.
        title = "MyAccountinfoSecurityModify";
        context = this;
        oldPasswordInput = (CleanEditText) findViewById(R.id.et_password);
        newPasswordInput = (CleanEditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (CleanEditText) findViewById(R.id.et_sure_password);
        // Each field has its own watcher, but every watcher checks all three fields, so editing
        // any one re-evaluates the button.
        oldPasswordInput.addTextChangedListener(new PasswordWatcher());
        newPasswordInput.addTextChangedListener(new PasswordWatcher());
        confirmPasswordInput.addTextChangedListener(new PasswordWatcher());
        confirmButton = (Button) findViewById(R.id.btn_sure);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
    }

    /**
     * Keeps the save button enabled only while all three fields hold text.
     */
    private class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(oldPasswordInput.getText())||TextUtils.isEmpty(newPasswordInput.getText())
                    ||TextUtils.isEmpty(confirmPasswordInput.getText())) {
                // Emptying any field disables save again; the white text color set below is left
                // as it is.
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setTextColor(getResources().getColor(R.color.white));
                confirmButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 提交密码修改
     */
    private void submitPasswordChange(){
        final String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        // On mismatch nothing is sent and focus moves to the confirm field for re-entry.
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(context,"两次填写不同，请重新填写",Toast.LENGTH_SHORT).show();
            confirmPasswordInput.requestFocus();
            confirmPasswordInput.requestFocusFromTouch();
        } else {
            //修改请求
            RequestParams params = new RequestParams();
            params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
            params.put("old_password",oldPassword);
            // confirmPassword goes out as the new password; it equals newPassword here, since this
            // branch runs only when they match.
            params.put("password",confirmPassword);
            HttpHelper.post("https://ncweb.shop.example/xfapi/index.php?act=member_information&op=modify_pwd",params,new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String res = new String(responseBody);
                    JSONObject jsonObject = JSON.parseObject(res);
                    // Only a code of 200 is acted on; then an error key under datas decides
                    // between signing out and showing that error, and any other code is ignored.
                    if(jsonObject.getInteger("code") == 200){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                        if(!jsonObject1.containsKey("error")){
                            logout();
                        }else{
                            String errorStr = jsonObject1.getString("error");
                            Toast.makeText(context,errorStr,Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(context,"数据无法访问",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 修改密码后退出
     */
    private void logout(){
        // The dialog covers the logout call and is dismissed in both callbacks.
        final ProgressDialog progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("修改成功正在退出...");
        // Touching outside cannot close it, so the user waits for the logout answer.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
        HttpHelper.post("https://ncweb.shop.example/xfapi/index.php?act=logout",params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(res);
                // datas is read as a boolean; getBooleanValue gives false when it is absent, which
                // leads to the failure toast.
                boolean isSuccess = jsonObject.getBooleanValue("datas");
                progressDialog.dismiss();
                if (isSuccess) {
                    // Clearing the stack before starting LoginActivity leaves no earlier screen to
                    // go back to; finish also closes this one.
                    ActivityStack.removeAllActivity();
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                } else {
                    Toast.makeText(context,"退出失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(context,"服务器访问失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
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
