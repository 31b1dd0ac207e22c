/*
 * Lets the member enter a balance recharge amount and start paying for it. A text watcher enables
 * the pay button only when the amount parses to a value above 0 and at most 10000. A click posts
 * the typed amount to create a recharge order, and a successful reply hands the order to
 * AllPayActivity. Error replies, parse failures and network failures only show a toast.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ThrottledClickListener;

import org.apache.http.Header;

public class BalanceRechargeActivity extends BaseActivity {
	private EditText amountInput;
	private Button payButton;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_balance_recharge);

		title = "MyWalletRecharge";

		context = this;

		bindViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	private void bindViews() {
		amountInput = (EditText) findViewById(R.id.et_money);

		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty input counts as 0.0, which fails the minimum check, so the button is
				// disabled. For example, "10000" enables it, while "10000.01", "0" and "." disable
				// it, the last one through NumberFormatException.
				String money = "0.0";
				if (TextUtils.isEmpty(amountInput.getText().toString())) {
					money = "0.0";
				} else {
					money = amountInput.getText().toString();
				}

				boolean sMaxFlag;
				boolean sMinFlag;
				try {
					sMaxFlag = Float.valueOf(money) <= 10000;
					sMinFlag = Float.valueOf(money) > 0;
				} catch (NumberFormatException e) {
					// 无法解析的金额（如只输入"."）
					sMaxFlag = false;
					sMinFlag = false;
				}

				// Both flags are computed before this test, so the non-short-circuit & gives the
				// same result as &&.
				if (sMaxFlag & sMinFlag ) {
					payButton.setEnabled(true);
				} else {
					payButton.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The watcher reads this field only when it is called, so assigning it after the watcher
		// is attached is enough for edits made later.
		payButton = (Button) findViewById(R.id.btn_pay);
		// ThrottledClickListener calls onMultiClick, which is where the click is handled.
		payButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onMultiClick(View v) {
				submitRecharge();
			}
		});
	}

	private void submitRecharge() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		// The raw text is sent as typed, which is the same value the watcher last checked.
		params.put("pdr_amount", amountInput.getText().toString());
		HttpHelper.post("https://api.shop.example/xfapi/index.php?act=member_vr_pdrecharge&op=recharge_add", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(response);

					// As in the balance log, any reply containing "error" is treated as a failure,
					// with its message taken from datas.error.
					if (response.contains("error")) {
						// 出现错误
						String error = jsonObject.getJSONObject("datas").getString("error");

						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					} else {
						// datas.info and the order number (datas.ordersn) of the recharge order go to AllPayActivity with type 6.
						// Finishing keeps back navigation from returning to this form.
						String info = jsonObject.getJSONObject("datas").getString("info");

						Intent intent = new Intent();
						intent.setClass(context, AllPayActivity.class);
						// The typed amount goes out as both "money" and "payMoney".
						intent.putExtra("money", amountInput.getText().toString());
						intent.putExtra("payMoney", amountInput.getText().toString());
						intent.putExtra("info", info);
						intent.putExtra("order", jsonObject.getJSONObject("datas").getString("ordersn"));
						intent.putExtra("type", 6);
						startActivity(intent);

						finish();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "数据解析失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "服务器访问失败...", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
