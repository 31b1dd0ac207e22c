package com.cyrevik.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.CountDownButton;
import com.cyrevik.app.ui.user.UserInfoCache;

import org.apache.http.Header;

/**
 * 设置支付密码 (from 账户安全, for a user with a bound phone): an SMS code goes to the bound phone
 * ("tel"), and the code with the new 6-digit pay password, typed twice, is sent to the server.
 */
public class ChangePayPwdActivity extends BaseActivity {

	private Context context;
	private String phone;
	private EditText authNumEdit, newPasswordEdit, passwordEdit;
	private CountDownButton countDownButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_paypwd);
		title = "MyAccountinfoSecurityPayPwd";
		context = this;
		phone = UserInfoCache.getInstance(context).getUserInfo("tel");
		((TextView) findViewById(R.id.tv_phone)).setText(phone);
		authNumEdit = (EditText) findViewById(R.id.et_authNum);
		newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		Button authButton = (Button) findViewById(R.id.get_auth);
		countDownButton = new CountDownButton(authButton, "重新发送", 60, 1);
		authButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCaptcha();
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** Asks for the code that is sent to the bound phone (type 3, as for a password change). */
	private void requestCaptcha() {
		RequestParams params = new RequestParams();
		params.put("type", "3");
		params.put("phone", phone);
		HttpHelper.get("https://api.example/xfapi/index.php?act=connect&op=get_sms_captcha", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				JSONObject json = JSON.parseObject(result);
				if (!result.contains("error")) {
					countDownButton.start();
				} else {
					Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "无法获取数据，请重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void submit() {
		String captcha = authNumEdit.getText().toString().trim();
		String password = newPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(captcha)) {
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (!password.matches("\\d{6}")) {
			Toast.makeText(context, "支付密码为6位数字", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(passwordEdit.getText().toString())) {
			Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
			params.put("phone", phone);
			params.put("captcha", captcha);
			params.put("password", password);
			HttpHelper.post("https://api.example/xfapi/index.php?act=member_security&op=modify_paypwd", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					JSONObject json = JSON.parseObject(new String(responseBody));
					JSONObject datas = json.getJSONObject("datas");
					if (json.getIntValue("code") == 200 && (datas == null || !datas.containsKey("error"))) {
						Toast.makeText(context, "支付密码设置成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if (datas != null) {
						Toast.makeText(context, datas.getString("error"), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(context, "无法获取数据，请重试！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		countDownButton.stop();
	}
}
