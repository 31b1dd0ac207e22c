/*
 * Shows a withdrawal screen where the user types an amount, an account number and a real name,
 * with no card picker. The amount field has the same watcher as the bank card screen: the button
 * is enabled only for a positive number, and input is cut back to two decimals. The submit button
 * opens a dialog whose confirm button calls submit(), which posts fixed bank fields together with
 * the typed values to the same predeposit cash endpoint. A reply with a member_id closes the
 * screen. Page views are reported to umeng under title.
 */
package com.cyrevik.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;

import org.apache.http.Header;

public class WithdrawPayActivity extends BaseActivity {

	/** 提现 */
	private Button mTixian;
	private Context context;
	/** 提现金额 */
	private EditText et_money;
	/**
	 * Account number typed by the user and sent as bank_card; submit() does not check it.
	 */
	private EditText et_num;
	/**
	 * Real name typed by the user and sent as member_truename; submit() does not check it.
	 */
	private EditText et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_tixian);
		title = "MyWalletWithdrawalsZhifubao";
		this.context = this;
		et_money = (EditText) findViewById(R.id.et_money);
		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!TextUtils.isEmpty(text)) {
					double number;
					try {
						number = Double.valueOf(text);
					} catch (NumberFormatException e) {
						number = 0;
					}
					// A value that does not parse counts as 0, so the button stays disabled; only
					// a value above zero enables it.
					if (number <= 0) {
						mTixian.setEnabled(false);
					} else {
						mTixian.setEnabled(true);
					}
				} else {
					mTixian.setEnabled(false);
				}
				// 判断小数点后的位数不超过两位
				if (text.indexOf(".") > 0) {
					if (text.length() - text.indexOf(".") - 1 > 2) {
						// 截断
						Toast.makeText(context, "只能输入两位小数",
								Toast.LENGTH_SHORT).show();
						// Deletes the third decimal, for example "8.125" becomes "8.12"; this edit
						// triggers the watcher again until at most two decimals remain.
						s.delete(text.indexOf(".") + 3, text.indexOf(".") + 4);
					}
				}
			}
		});
		et_num = (EditText) findViewById(R.id.et_num);
		et_name = (EditText) findViewById(R.id.et_name);
		mTixian = (Button) findViewById(R.id.btn_submit);
		mTixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setMessage("您的提现申请已提交，请注意查看您的账户")
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								submit();
							}
						}).show();
			}
		});

	}

	/**
	 * Only the amount is checked for emptiness, so empty account or name fields are sent as empty
	 * strings.
	 */
	private void submit() {
		/*提交参数*/
		if (TextUtils.isEmpty(et_money.getText().toString())) {
			Toast.makeText(context, "未填写提现金额", Toast.LENGTH_SHORT).show();
			return;
		}
		/*收款银行名称*/
		String name = "支付宝";
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		// The bank code, bank name and bank type are fixed values for this payout channel, unlike
		// the card screen, which takes them from the chosen card.
		params.put("bank_code", "zfb");
		params.put("bank_name", name);
		params.put("bank_type", "2");
		params.put("bank_card", et_num.getText().toString());
		params.put("member_truename", et_name.getText().toString());
		params.put("pdc_amount", et_money.getText().toString());

		HttpHelper.post("https://shop.example/xfapi/index.php?act=predeposit&op=pd_cash_add", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int code, Header[] head, byte[] body, Throwable throwable) {
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int code, Header[] header, byte[] body) {
				try {
					JSONObject json = JSON.parseObject(new String(body));
					int status = json.getInteger("code");
					if (status == 200) {
						// The server marks success with a member_id and a message in datas;
						// otherwise datas holds an object with an error field.
						if (json.getString("member_id") != null) {
							String message = json.getString("datas");
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							// After success the screen closes; other status codes leave it open
							// with no message.
							finish();
						} else {
							String err = json.getJSONObject("datas").getString("error");
							Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// Parse failures are logged and reported as a failed request; the screen stays open.
					e.printStackTrace();
					Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * umeng统计页面埋点
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	/**
	 * umeng统计页面埋点
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);

	}
}
