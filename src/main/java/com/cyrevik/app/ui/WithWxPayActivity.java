/*
 * Withdraws part of the balance to WeChat. The balance comes from the "money" intent extra. A text
 * watcher keeps the amount to at most two decimals and enables submit only for a positive number.
 * The click handler checks for empty input, then the balance, then the 1 to 200 range before
 * submitWithdraw posts. The submitting flag holds back another post while one is pending, and the
 * response code decides whether the screen closes, AuthorizeActivity opens or the server message
 * is shown.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import org.apache.http.Header;

/**
 * 微信提现
 */

public class WithWxPayActivity extends BaseActivity {

	/**
	 * 提现金额
	 */
	private EditText amountInput;

	/**
	 * 提现
	 */
	private Button submitButton;

    /**
     * 余额说明
     **/

    private TextView noticeText;

	private Context context;

	/**
	 * The balance as a string, set to "0" when the extra is missing or empty.
	 */
	private String money;

	/**
	 * True while a withdrawal request is pending; cleared in onFinish.
	 */
	private boolean submitting = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxtixian);
        title="WithWxPayActivity";
        context = this;
        money = getIntent().getStringExtra("money");
        if (StringUtils.isEmpty(money)) {
            money = "0";
        }

        amountInput = (EditText) findViewById(R.id.et_money);
        noticeText= (TextView) findViewById(R.id.tv_sm);
        noticeText.setText("余额提现说明:\n"
                +"1、提现金额最低1元，每次最多提现200元\n"
                +"2、您提现所使用的微信需绑定过真实姓名下办理的银行卡\n"
                +"3、平台会对提现进行审核，提现金额3个工作日内到达账户");
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shadows the balance field and holds only the current input.
                String money = s.toString();
                // A lone "0" becomes "1"; the setText call runs this watcher again with "1".
                if (money.equals("0")) {
                    money = "1";
                    amountInput.setText(money);
                    amountInput.setSelection(money.length());
                }
                if (!StringUtils.isEmpty(money)) {
                    double mb;
                    try {
                        // Text that is not a number, such as "." alone, counts as zero and
                        // disables submit.
                        mb = Double.valueOf(money);
                    } catch (NumberFormatException e) {
                        // 输入不是有效数字（如只输入了"."）
                        mb = 0;
                    }
                    if (mb <= 0) {
                        submitButton.setEnabled(false);

                    } else {
                        submitButton.setEnabled(true);

                    }

                } else {
                    submitButton.setEnabled(false);
                }
                // 判断小数点后只能有两位
                if (money.indexOf(".") > 0) {
                    // A third digit after the dot is removed. For example, "12.345" has the dot at
                    // index 2 and 6-1-2=3 decimals, so index 5 is deleted, leaving "12.34". The
                    // delete runs this watcher again on the shorter text.
                    if (money.length() - 1 - money.indexOf(".") > 2) {
                        Toast.makeText(context, "只能输入两位小数", Toast.LENGTH_SHORT).show();
                        s.delete(money.indexOf(".") + 3, money.indexOf(".") + 4);
                    }
                }

            }

        });

		submitButton = (Button) findViewById(R.id.btn_ok);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Only the first failing check shows a message: empty input, then
                // BigDecimalUtils.com on balance and amount, then an amount below 1, then above
                // 200.
                if (StringUtils.isEmpty(amountInput.getText().toString().trim())) {
                    Toast.makeText(context, "未填写提现金额", Toast.LENGTH_SHORT).show();
                } else if (!BigDecimalUtils.com(money, amountInput.getText().toString().trim())) {
                    Toast.makeText(context, "您的余额不足！", Toast.LENGTH_LONG).show();
                } else if (Float.valueOf(amountInput.getText().toString().trim()) < Float.valueOf("1")) {
                    Toast.makeText(context, "提现金额不能少于1元", Toast.LENGTH_SHORT).show();
                } else if (Float.valueOf(amountInput.getText().toString().trim()) > Float.valueOf("200")) {
                    Toast.makeText(context, "提现金额不能大于200元", Toast.LENGTH_SHORT).show();
                } else {
                    submitWithdraw();
                }

            }

		});

	}

    private void submitWithdraw() {
        /**
         * 提交申请
         */
        if (submitting) {
            return;
        }
        // Set before posting and cleared in onFinish, which runs after both success and failure,
        // so a double tap posts only once.
        submitting = true;
        // The endpoint and the unionid are passed to EncryptUtils.encrypts, and the request goes
        // to the string it returns.
        String url = EncryptUtils.encrypts("https://wxapi.xinghe.example/v1/pdwithdraw", UserInfoCache.getInstance(context)
                .getUserInfo("unionid"));
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("unionid", UserInfoCache.getInstance(context).getUserInfo("unionid"));
        // The amount is sent as typed, without trimming.
        params.put("price", amountInput.getText().toString());
        params.put("client_type", "android");
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                submitting = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);//调用接口返回结果json对象
                try {
                    JSONObject data = JSON.parseObject(json);//调用接口返回结果json对象
                    int code = data.getIntValue("code");
                    // Code 200 shows success and closes the screen. Code -2 opens
                    // AuthorizeActivity and keeps this screen. Any other code shows the server's
                    // msg. A body that is not JSON is caught and printed.
                    if (code == 200) {
                        showToast2("提现成功");
                        finish();

                    } else if (code == -2) {
                        startActivity(new Intent(
                                context,
                                AuthorizeActivity.class));
                    } else {
                        ToastUtils.showShort(context,
                                data.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


    }


    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the title set in onCreate; page end here pairs with page start in
        // onResume.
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
