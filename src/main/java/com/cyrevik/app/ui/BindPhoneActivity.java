/*
 * Changes the user's bound mobile number in two rounds that share one form. In the first round the
 * phone field is prefilled with the cached number, the user requests an SMS code, and submit calls
 * checkCaptcha. A passing check sets verified, switches the radio buttons, clears the fields and
 * relabels the buttons for the new number. In the second round submit calls changeBindMobile,
 * which sends the new number, its code and the user key. checkCaptcha and changeBindMobile treat a
 * reply as failed when its raw text contains the word error, and then show the message from
 * datas.error.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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
import com.cyrevik.app.ui.user.CountDownButton;
import com.cyrevik.app.ui.user.UserInfoCache;

import org.apache.http.Header;

public class BindPhoneActivity extends BaseActivity {
	private Button captchaButton;
	private Button submitButton;
	private EditText phoneEdit;
	private EditText captchaEdit;
	private RadioButton oldPhoneRadio;
	private RadioButton newPhoneRadio;
	private CountDownButton countDownTimer;
	private Context context;

	/**
	 * Selects the round: false while the current number is being checked, true once checkCaptcha
	 * has succeeded. Nothing in this class resets it.
	 */
	private boolean verified = false;
	/**
	 * Holds the verify_code from the last captcha request and is cleared after verification. The
	 * checks send the typed code, not this field.
	 */
	String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindpwd);
		title = "MyAccountinfoSecurityChangeChange";
		context = this;
		initViews();
	}

	private void initViews() {
		oldPhoneRadio = (RadioButton) findViewById(R.id.rb1);
		newPhoneRadio = (RadioButton) findViewById(R.id.rb2);
		// The new-number option stays disabled until the current number passes verification.
		newPhoneRadio.setEnabled(false);

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		captchaEdit = (EditText) findViewById(R.id.et_auth);
		captchaButton = (Button) findViewById(R.id.btn_auth);
		captchaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString();
				// Only emptiness is checked before sending; any non-empty text is sent as the
				// phone.
				if(!TextUtils.isEmpty(phone)) {
					countDownTimer = new CountDownButton(captchaButton, "重新发送", 60, 1);
					countDownTimer.setOnFinishListener(new CountDownButton.OnFinishListener() {
						@Override
						public void finish() {

						}
					});
					countDownTimer.start();

					requestCaptcha();
				} else {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				}
			}
		});
		submitButton = (Button) findViewById(R.id.btn_ok);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(TextUtils.isEmpty(captchaEdit.getText().toString())){
					Toast.makeText(context,"验证码不可为空",Toast.LENGTH_SHORT).show();
				} else {
					// Routes the same button to whichever round is active.
					if (!verified) {
						checkCaptcha();
					} else {
						changeBindMobile();
					}
				}
			}
		});
		// Prefilled with the cached number so the first round checks the currently bound phone.
		if(!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
			phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
		}
	}

	// 验证验证码
	private void checkCaptcha() {
		RequestParams params = new RequestParams();
		params.put("phone", phoneEdit.getText().toString());
		// checkCaptcha is called only while verified is false, so the shown call path always sends
		// type 4.
		if (!verified) {
			params.put("type", 4);
		} else {
			params.put("type", 5);
		}
		params.put("captcha", captchaEdit.getText().toString());
		HttpHelper.get("https://api.example/xfapi/index.php?act=connect&op=check_sms_captcha", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);

				try{
					// Parsing happens first, so a non-JSON body lands in the catch and shows the
					// server-failure toast.
					JSONObject responseJson = JSON.parseObject(res);

					// Success is judged by the raw text: any occurrence of "error" anywhere in the
					// body takes the failure branch, which then expects datas.error to hold the
					// message.
					if (!res.contains("error")) {
						verified = true;
						oldPhoneRadio.setEnabled(false);
						newPhoneRadio.setEnabled(true);
						newPhoneRadio.setChecked(true);
						// Stopping the countdown and resetting the button label lets the user
						// request a fresh code for the new number right away.
						if (countDownTimer != null) {
							countDownTimer.stop();
						}
						verifyCode = "";
						phoneEdit.setText("");
						captchaButton.setText("获取验证码");
						captchaButton.setTextColor(getResources().getColor(R.color.text_green));
						phoneEdit.setHint("请输入您的新手机号码");
						captchaEdit.setText("");
						captchaEdit.setHint("请输入验证码");
						submitButton.setText("完成");
						phoneEdit.setFocusable(true);
						phoneEdit.setFocusableInTouchMode(true);
						phoneEdit.requestFocus();

					} else {
						JSONObject datas = responseJson.getJSONObject("datas");
						Toast.makeText(context, datas.getString("error"), Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e){
					e.printStackTrace();
					Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void requestCaptcha() {
		RequestParams params = new RequestParams();
		params.put("phone", phoneEdit.getText().toString());
		// Always requests type 4, the same type the first-round check sends.
		params.put("type", 4);
		HttpHelper.get("https://api.example/xfapi/index.php?act=connect&op=get_sms_captcha", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject responseJson = JSON.parseObject(new String(responseBody));
				// Stores the code only when the reply has code 200, datas exists and its error is
				// empty. A non-empty error is shown, and any other outcome is silent.
				if (responseJson.getInteger("code") == 200) {
					JSONObject datas = responseJson.getJSONObject("datas");
					if (datas != null) {
						String error = datas.getString("error");
						if (TextUtils.isEmpty(error)) {
							verifyCode = datas.getString("verify_code");
						} else {
							Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Second round: sends the new phone and the captcha typed for it, with the user key. Success
	 * only shows a toast and leaves the screen open.
	 */
	private void changeBindMobile() {
		RequestParams params = new RequestParams();
		params.put("type", 4);
		params.put("phone",phoneEdit.getText().toString());
		params.put("captcha", captchaEdit.getText().toString());
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

		HttpHelper.get("https://api.example/xfapi/index.php?act=member_account&op=change_bind_mobile", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);

				try{
					JSONObject responseJson = JSON.parseObject(res);
					if (!res.contains("error")) {
						Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
					} else {
						JSONObject datas = responseJson.getJSONObject("datas");
						Toast.makeText(context,datas.getString("error"),Toast.LENGTH_SHORT ).show();
					}
				}catch (JSONException e){
					e.printStackTrace();
					Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking opened here is paired with onPageEnd in onPause under the same title.
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
