/*
 * Drives a phone-number and SMS-code form that either registers a new account or resets a
 * password, chosen by the "type" intent extra ("1" registers, "3" resets). initViews looks up the
 * fields and attaches a FormInputWatcher to each, which enables submit only while all four fields
 * meet their length rules. The code button asks the server for an SMS code and starts the
 * countdown when the reply carries no error. On Android M and later, RECEIVE_SMS and then READ_SMS
 * are requested before an SMS receiver is registered; that receiver posts to the handler, which
 * pastes the code into the code field. Submit dispatches to registerUser or resetPassword, which
 * recheck the input locally, send a GET request and finish the activity on success.
 */
package com.cyrevik.app.ui;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.cyrevik.app.receiver.SmsReceiveBroadcastReceiver;
import com.cyrevik.app.ui.user.CountDownButton;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.FormValidator;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.CleanEditText;

import org.apache.http.Header;

public class ReSetPwdActivity extends BaseActivity {
	/**
	 * Holds the activity itself so anonymous listeners and HTTP callbacks can show toasts and
	 * start intents.
	 */
	private Context context;
	/**
	 * Read from the intent extra; besides choosing register or reset mode, it is also sent as the
	 * "type" parameter of the captcha request. Any value other than "1" or "3" makes submit do
	 * nothing and leaves the title unset.
	 */
	private String type;
	private Button authButton;	//获取验证码按钮
	private CountDownButton countDownButton;
	private EditText phoneEdit, authNumEdit;	//手机号，验证码
	private CleanEditText newPasswordEdit, passwordEdit;	//新密码，新密码确认
	private Button submitButton;
	private TextView titleView;
	/**
	 * Only tested for emptiness in reset mode, to choose between the forgot-password and
	 * change-password titles.
	 */
	private String title3;

	/**
	 * A separate instance is attached to each of the four fields, and each recomputes the whole
	 * form, so an edit to any field re-evaluates all of them.
	 */
	private class FormInputWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only lengths are checked here: for example, an 11-character phone, passwords of 8
			// and 6 characters and code "1234" enable submit, while a 10-character phone disables
			// it. Content rules are applied later on submit.
			boolean isEnabled = true;
			isEnabled &= phoneEdit.getText().length() == 11 ? true : false;
			isEnabled &= newPasswordEdit.getText().length() >= 6 && newPasswordEdit.getText().length() <= 20 ? true : false;
			isEnabled &= passwordEdit.getText().length() >= 6 && passwordEdit.getText().length() <= 20 ? true : false;
			isEnabled &= authNumEdit.getText().length() > 0 ? true : false;

			if (isEnabled) {
				submitButton.setEnabled(true);
			}else {
				submitButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	
	/**
	 * Stays null until registerSmsReceiver runs; onDestroy unregisters it inside a try block.
	 */
	SmsReceiveBroadcastReceiver smsReceiver;
	private void registerSmsReceiver() {
		// The handler is passed in so messages from the receiver reach the UI thread and fill the
		// code field.
		smsReceiver = new SmsReceiveBroadcastReceiver(ReSetPwdActivity.this, handler, 6);
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		ReSetPwdActivity.this.registerReceiver(smsReceiver, filter);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		setTitleBgColor(R.color.white);
		// Inherited field that onPause and onResume pass to MobclickAgent as the page name.
		title = "ForgetPasswordSecond";
		context = this;
		initViews();
		
		// Below M, permissions are granted at install, so the receiver is registered at once. From
		// M on, RECEIVE_SMS is requested first (request code 66), then READ_SMS (55). Registration
		// happens here only when both are already granted; otherwise it happens in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(ReSetPwdActivity.this,new String[]{Manifest.permission.RECEIVE_SMS},66);
			}else {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ReSetPwdActivity.this,new String[]{Manifest.permission.READ_SMS},55);
				}else {
					registerSmsReceiver();
				}
			}
		}else {
			registerSmsReceiver();
		}
	}
	
	/**
	 * Created during field initialisation, so it is bound to the main thread. A message with what
	 * == 1 puts its obj text into the code field, and every other what is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.toString() != null) {
					authNumEdit.setText(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initViews() {
		// Both extras may be null; "1".equals(type) and StringUtils.isEmpty(title3) are used so
		// that a null does not throw.
		type = getIntent().getStringExtra("type");
		title3 = getIntent().getStringExtra("title");
		
		titleView = (TextView) findViewById(R.id.tv_title);
		authNumEdit = (EditText) findViewById(R.id.et_authNum);
		authButton = (Button) findViewById(R.id.get_auth);
		// Wraps authButton with the resend label "重新发送". The countdown is only started from
		// requestCaptcha after a successful reply.
		countDownButton = new CountDownButton(authButton, "重新发送", 60,
				1);
		countDownButton.setOnFinishListener(new CountDownButton.OnFinishListener() {
			
			@Override
			public void finish() {
				countDownButton.stop();
			}
		});
		authButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phoneEdit.getText().toString()) || phoneEdit.getText().length() != 11) {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				}else{
					requestCaptcha();
				}
				
			}
		});
		authButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone must be non-empty and exactly 11 characters before a code is
				// requested; otherwise a format-error toast is shown.
				if (TextUtils.isEmpty(phoneEdit.getText().toString()) || phoneEdit.getText().length() != 11) {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				}else{
					requestCaptcha();
				}
			}
		});
		// The watcher reads all four fields, so all of them are looked up here before the user can
		// type.
		authNumEdit.addTextChangedListener(new FormInputWatcher());
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.addTextChangedListener(new FormInputWatcher());
		newPasswordEdit = (CleanEditText) findViewById(R.id.et_new_password);
		newPasswordEdit.addTextChangedListener(new FormInputWatcher());
		passwordEdit = (CleanEditText) findViewById(R.id.et_password);
		passwordEdit.addTextChangedListener(new FormInputWatcher());
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if ("1".equals(type)) {
					registerUser();
				}else if ("3".equals(type)) {
					resetPassword();
				}
				
			}
		});
		// For example, type "3" with no title extra gives the forgot-password title, and any
		// non-empty title extra gives the change-password title.
		if ("1".equals(type)) {
			titleView.setText("新用户注册");
		} else if ("3".equals(type)) {
			if (StringUtils.isEmpty(title3)) {
				titleView.setText("忘记密码");
			} else {
				titleView.setText("修改密码");
			}
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void requestCaptcha() {
		RequestParams params=new RequestParams();
		
		// The phone is sent untrimmed here, unlike the trimmed value that is checked in
		// registerUser and resetPassword.
		params.put("type", type);
		params.put("phone", phoneEdit.getText().toString());
		HttpHelper.get("https://api.example/xfapi/index.php?act=connect&op=get_sms_captcha", params, new AsyncHttpResponseHandler() {
	
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(getApplicationContext(), "无法获取数据，请重试！", Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result=new String(responseBody);
					JSONObject json = JSON.parseObject(result);
					
					// Success is decided by the raw body not containing the substring "error"
					// anywhere, not by a parsed field. When it does contain it, the message is
					// read from datas.error.
					if (!result.contains("error")) {
						countDownButton.start();
					} else {
						Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
		});
		
	}
	
	/**
	 * 注册新用户
	 */
	private void registerUser() {
		// Checks run in order: trimmed phone of at least 11 characters, non-empty code, new
		// password free of Chinese and accepted by FormValidator.checkPassword, then confirmation
		// equal to the new password. The first check that fails shows its toast and stops the
		// method.
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() > 0 && phone.length() >= 11) {
			if (TextUtils.isEmpty(authNumEdit.getText().toString().trim())) {
				Toast.makeText(context, "验证码错误", Toast.LENGTH_LONG).show();
			} else {
				if (FormValidator.checkChinese(newPasswordEdit.getText().toString())
						|| !FormValidator.checkPassword(newPasswordEdit.getText().toString())) {
					Toast.makeText(context,
							"您的密码格式有误。密码为6-20位字母或数字组合，请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					if (!passwordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
						Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					} else {
						
						String passwordString = passwordEdit.getText().toString().trim();
					
						// Sent with client "android" next to phone, trimmed captcha and the
						// trimmed confirmation password.
						RequestParams params=new RequestParams();
						params.put("phone", phoneEdit.getText().toString());
						params.put("captcha", authNumEdit.getText().toString().trim());
						params.put("password", passwordString);
						params.put("client", "android");
						
						HttpHelper.get("https://api.example/xfapi/index.php?act=connect&op=sms_register", params, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									String result=new String(responseBody);
									JSONObject json = JSON.parseObject(result);
									
									Integer code = json.getInteger("code");
									// Registration succeeds only when code equals 200 and the body
									// has no "error" substring; otherwise the raw body is shown.
									// Any exception, including a missing code, falls into the
									// catch below.
									if (code.intValue() == 200 && !result.contains("error")) {
										if (json != null) {
											Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
											finish();
										}
									} else {
										Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
									Toast.makeText(context, "无法获取数据，请重试！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}else{
			Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 重置密码
	 */
	private void resetPassword() {
		// Runs the same validation chain as registerUser and differs only in the endpoint and in
		// how a success is handled.
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() > 0 && phone.length() >= 11) {
			if (TextUtils.isEmpty(authNumEdit.getText().toString().trim())) {
				Toast.makeText(context, "验证码错误", Toast.LENGTH_LONG).show();
			} else {
				if (FormValidator.checkChinese(newPasswordEdit.getText().toString())
						|| !FormValidator.checkPassword(newPasswordEdit.getText().toString())) {
					Toast.makeText(context,
							"您的密码格式有误。密码为6-20位字母或数字组合，请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					if (!passwordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
						Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					} else {
						
						String passwordString = passwordEdit.getText().toString().trim();
						
						RequestParams params=new RequestParams();
						params.put("phone", phoneEdit.getText().toString());
						params.put("captcha", authNumEdit.getText().toString().trim());
						params.put("password", passwordString);
						params.put("client", "android");
						
						params.toString();
						HttpHelper.get("https://api.example/xfapi/index.php?act=connect&op=find_password_ww", params, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									String result=new String(responseBody);
									JSONObject json = JSON.parseObject(result);

									json.getInteger("code").intValue();
									// On success the server's datas.key, if non-empty, is stored
									// in UserInfoCache under "key" before the activity finishes.
									if (!result.contains("error")) {
										JSONObject json1 = json
												.getJSONObject("datas");		
										String key = json1.getString("key");
										if (!StringUtils.isEmpty(key)) {
											UserInfoCache.getInstance(context).setUserInfo("key", key);
										}
										Toast.makeText(context, "改密成功", Toast.LENGTH_SHORT).show();
										
										finish();
									} else {
										Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}	
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
									Toast.makeText(context, "无法获取数据，请重试！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}else{
			Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the countdown before dropping the reference. Unregistering sits in a try block
		// because the receiver may not be registered, for example if the activity is destroyed
		// while a permission prompt is still open.
		countDownButton.stop();
		countDownButton = null;
		try {
			unregisterReceiver(smsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so that MobclickAgent times the page between resume
		// and pause.
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the RECEIVE_SMS prompt (66), the READ_SMS check follows whatever the user chose.
		// After the READ_SMS prompt (55), the receiver is registered without reading grantResults.
		if (requestCode == 66) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(ReSetPwdActivity.this,new String[]{Manifest.permission.READ_SMS},55);
			}else {
				registerSmsReceiver();
			}
		}else if (requestCode == 55) {
			registerSmsReceiver();
		}
	}
}
