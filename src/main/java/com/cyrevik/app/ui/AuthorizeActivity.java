/*
 * Lets the signed-in member authorize WeChat through ShareSDK, binds the resulting WeChat ids to
 * the member on the server, and then forwards to a payment or withdrawal screen. A click checks
 * that the WeChat client is installed and that no request is pending, then asks ShareSDK for the
 * user's info with this activity as listener. The three SDK callbacks turn the outcome into
 * handler messages (3 success, 2 error, 1 cancel), and handleMessage reacts to them on the main
 * looper. On success, submitOpenId posts the stored unionid and openid and acts on the server's
 * reply. The authorizing flag is shared across these steps to block a second request while one is
 * pending.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.dialog.SureDialog;
import com.cyrevik.app.ui.billion.WeChatTixianActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;

import java.util.HashMap;

import org.apache.http.Header;

/*
 * 微信授权页面
 */

public class AuthorizeActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {

	private ImageView wechatButton;
	private Handler handler;

	/**
	 * Set when a user-info request is sent and cleared when handleMessage processes its outcome;
	 * authorizeWechat starts no new request while it is true.
	 */
	private boolean authorizing = false;

	private Context context;
	private String memberId;
	private String authType; //授权类型，1：微信支付，2：微信提现
	private String amount; //金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authorize);

		setTitleBgColor(R.color.white);

		context = this;

		// Both SDKs are initialized before authorizeWechat looks up the WeChat platform.
		ShareSDK.initSDK(this);
		JPushInterface.init(getApplicationContext());

		// The cached "fxid" value is later sent to the server as member_id.
		memberId = UserInfoCache.getInstance(context).getUserInfo("fxid");
		// The "type" extra decides which screen opens after a successful bind: "1" and "2" each
		// open one, and any other value only shows the toast and finishes.
		authType = getIntent().getStringExtra("type");
		amount = getIntent().getStringExtra("money");

		// 绑定控件
		wechatButton = (ImageView) findViewById(R.id.iv_wechat);

		wechatButton.setOnClickListener(this);

		// Bound to the main looper with this activity as its callback, so every message the SDK
		// callbacks send is handled by handleMessage on the main thread.
		handler = new Handler(Looper.getMainLooper(), this);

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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_wechat:// 微信授权
				// Clicks that StringUtils.isFastClick reports as fast repeats are dropped.
				if (!StringUtils.isFastClick()) {
					authorizeWechat();
				}
				break;
		}
	}

	/**
	 * 授权微信，并且绑定账户
	 */
	private void authorizeWechat() {
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);

		// If isClientValid is false, only the toast is shown and authorizing stays unchanged.
		if (!platform.isClientValid()) {
			// 微信没有安装
			showToast2("微信未安装,请先安装微信");
		} else if (!authorizing) {
			authorize(platform);
		}

	}

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}

		plat.SSOSetting(false);

		// 设置授权回调
		plat.setPlatformActionListener(this);

		// 获取用户资料
		plat.showUser(null);

		// Set only after the listener is attached and the request is issued.
		authorizing = true;
	}

	// 授权完成
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Only user-info results are forwarded. arg2 carries the action, although handleMessage
		// reads only what and obj.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 3;
			msg.arg2 = action;
			// Platform name first and result map second; handleMessage casts the array back in
			// this same order.
			msg.obj = new Object[] { plat.getName(), res };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// 认证错误
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 2;
			msg.arg2 = action;
			msg.obj = t;
			handler.sendMessage(msg);
		}
		// The stack trace is printed for every action, including ones that are not forwarded.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				// 取消授权
				Toast.makeText(context, "用户取消了授权", Toast.LENGTH_SHORT).show();
				authorizing = false;
			}
			break;
			case 2: {
				// 授权失败
				Throwable t = (Throwable) msg.obj;
				String text = "授权错误: " + t.getMessage();
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				t.printStackTrace();
				authorizing = false;
			}
			break;
			case 3: {
				// The result map is unpacked, but submitOpenId reads the ids from the platform's
				// PlatformDb rather than from this map.
				Object[] objs = (Object[]) msg.obj;
				final String platformName = (String) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading("正在授权...");
						submitOpenId(platformName);
						authorizing = false;
					}
				});
			}
			break;
		}

		// Returning false also lets the Handler's own handleMessage run after this callback.
		return false;
	}

	// 提交openid
	private void submitOpenId(String platformName) {
		// Reads the ids that ShareSDK stored in the platform's PlatformDb during authorization.
		Platform platform = ShareSDK.getPlatform(platformName);
		PlatformDb db = platform.getDb();

		String sharesdkUid = db.getUserId();

		// For WeChat, the unionid replaces the generic user id as the sharesdk_unionid value.
		if (platformName.equals(Wechat.NAME)) {
			sharesdkUid = db.get("unionid");
		}

		String openid = db.get("openid");

		RequestParams params = new RequestParams();

		params.put("sharesdk_unionid", sharesdkUid);
		params.put("openid", openid);
		params.put("member_id", memberId);
		params.toString();

		HttpHelper.post("https://api.shop.example/xfapi/index.php?act=login&op=weixin_authorization_getopenid", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				String response = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(response);

					int code = jsonObject.getIntValue("code");
					JSONObject result = jsonObject.getJSONObject("datas");
					// Only code 200 reaches the auth check. Other codes, and any exception while
					// parsing or reading the reply, show the failure toast.
					if (code == 200) {

						String resultData = result.getString("auth");
						// When auth is "1" and member_wxopenid is non-empty, the openid is cached
						// and the flow moves on. When auth is "0", the nickname dialog is shown.
						// Any other combination only hides the loading view.
						if("1".equals(resultData)) {
							if(!StringUtils.isEmpty(result.getString("member_wxopenid"))) {
								UserInfoCache.getInstance(context).setUserInfo("openid", result.getString("member_wxopenid"));

								// Type "1" sends the amount as "money", while type "2" sends it as
								// "kmoney". Both paths then toast and finish, so back navigation
								// skips this screen.
								if("1".equals(authType)) {
									startActivity(new Intent(context, WithWxPayActivity.class)
											.putExtra("money", amount));
								} else if("2".equals(authType)) {
									startActivity(new Intent(context, WeChatTixianActivity.class)
											.putExtra("kmoney", amount));
								}
								showToast2("授权成功");
								finish();
							}
						} else if ("0".equals(resultData)){
							showAuthorizeDialog();
						}
					} else {
						showToast2("授权失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast2("授权失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network failure, the loading view is hidden and the flag, already cleared
				// in handleMessage, lets the user try again.
				showToast2("授权失败");
				hideLoading();
			}
		});

	}

	private void showAuthorizeDialog() {
		// The dialog tells the user to authorize with the WeChat account whose nickname matches
		// the cached "username".
		String content = "请使用昵称为："
				+ UserInfoCache.getInstance(context).getUserInfo("username")
				+ " 的微信进行授权";
		final SureDialog dialog = new SureDialog(context, content, true, false);
		dialog.show();
		// The right button only dismisses the dialog and the user stays on this screen.
		dialog.setOnRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
}
