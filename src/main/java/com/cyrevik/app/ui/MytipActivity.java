/*
 * Collects a free-text feedback message and posts it with the signed-in user's key. A spinner
 * shows until the server answers, and the screen closes on success. Empty input is rejected before
 * any request. onResume and onPause report page start and end to the analytics agent under the
 * name held in title.
 */
package com.cyrevik.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

import org.apache.http.Header;

/**
 * 意见与反馈
 */
public class MytipActivity extends BaseActivity {

    private EditText feedbackInput;
    private Button submitButton;
    /**
     * Created once in onCreate and reused for each submission.
     */
    ProgressDialog progressDialog;
    private Context context;

    /**
     * Success is judged only by the raw body not containing "error"; in that case the message is
     * read from datas.error. A body that fails to parse shows "提交失败".
     */
    private void submitFeedback() {
        progressDialog.setMessage("正在提交");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(this).getUserInfo("key"));
        params.put("feedback", feedbackInput.getText().toString());
        HttpHelper.post("https://mall.example/xfapi/index.php?act=member_feedback&op=feedback_add", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed first so the spinner closes on every outcome, parse failures included.
                progressDialog.dismiss();
                String str = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(str);
                    if (!str.contains("error")) {
                        Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, result.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytip);
        // Inherited field used as the page name in the analytics calls of onPause and onResume.
        title = "MyServicefeedbackOnline";
        context = this;

        progressDialog = new ProgressDialog(this);

        feedbackInput = (EditText) findViewById(R.id.et_text);
        submitButton = (Button) findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap, so no request is sent while the field is empty.
                if (TextUtils.isEmpty(feedbackInput.getText().toString())) {
                    Toast.makeText(context, "请输入意见与反馈", Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback();
                }
            }
        });
    }

    //页面统计结束，页面名称为title
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    //页面统计开始，页面名称为title
    protected void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
