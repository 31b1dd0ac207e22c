/*
 * Logs the user in through WeChat via ShareSDK, or opens the phone login screen. A click runs
 * loginWithWechat, then authorizeWechat. ShareSDK callbacks post message codes 1–3 to a
 * main-looper handler, and code 3 starts unionLogin. unionLogin's response feeds saveUserInfo,
 * which fills UserInfoCache, resumes JPush, queues the push alias through aliasHandler, and calls
 * bindDevice. A successful bind runs loadDriverCategories, which opens DriverActiivity or
 * MainActivity depending on the collected categories, then finishes. The server replies in
 * bindDevice and loadDriverCategories may refresh AppConfig.accessToken from their ACCESS-TOKEN
 * header.
 */
package com.cyrevik.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.jpush.JPushHelper;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements Handler.Callback,PlatformActionListener,View.OnClickListener{
	/**
	 * Defaults to "1" and is overwritten by member_mobile_bind in saveUserInfo, which also stores
	 * it as mobile_bind.
	 */
	private String mobileBindFlag = "1";
	private TextView phoneButton;
	private Context context;
	private Handler handler;
	/**
	 * Set once authorization starts and cleared on cancel, on error, or once the server login is
	 * issued. loginWithWechat skips authorization while it is set.
	 */
	private boolean wechatLoginInProgress = false;
	private Button wechatButton;
	/**
	 * Read from the "setingtype" extra. The value "1" makes back() open MainActivity instead of
	 * only finishing.
	 */
	private String settingType;
	
	/**
	 * Filled by loadDriverCategories with the names of entries whose value is "1". A non-empty
	 * list sends the user to the driver screen.
	 */
	protected List<String> driverCategories=  new ArrayList<>();
	
	/**
	 * showUser(null) asks the platform for user info. The result comes back through this
	 * activity's PlatformActionListener methods with action ACTION_USER_INFOR. A null platform
	 * does nothing and leaves the flag unset.
	 */
	private void authorizeWechat(Platform plat) {
		if (plat != null) {
			plat.SSOSetting(false);
			plat.setPlatformActionListener(this);
			plat.showUser(null);
			wechatLoginInProgress = true;
		}
	}
	
	/**
	 * Any exception, including a null json1, is caught and only hides the loading indicator. On
	 * success the indicator was already hidden in unionLogin.
	 */
	private void saveUserInfo(JSONObject json1){
		try {
			String member_hxopenid = json1.getString("member_hxopenid");//环信id
			UserInfoCache.getInstance(this).setUserInfo("hxid", member_hxopenid);
			
			String m_id = json1.getString("m_id");//用户id
			String member_nickname = json1.getString("member_nickname");//用户昵称
			String avatar = json1.getString("avatar");//用户头像
			String member_passwd = json1.getString("member_passwd");//用户密码
			String m_sex = json1.getString("m_sex");//性别
			String sign = json1.getString("sign");//签名
			String phone = json1.getString("phone");//手机号
			String money = json1.getString("money");//钱包余额
			String key = json1.getString("key");
			String store_num = json1.getString("store_num");//店铺个数
			String member_bgimg = json1.getString("member_bgimg");//背景图
			String member_wxopenid = json1.getString("member_wxopenid");//微信openid
			
			
			mobileBindFlag = json1.getString("member_mobile_bind");//手机绑定标识
			String weixin_yjsb_unionid=json1.getString("weixin_yjsb_unionid");//unionid
			String sharesdk_unionid=json1.getString("sharesdk_unionid");//unionid
			UserInfoCache.getInstance(this).setUserInfo("openid", member_wxopenid);
			// Prefers weixin_yjsb_unionid. For example, an empty weixin_yjsb_unionid with
			// sharesdk_unionid "abc" stores "abc" as unionid.
			if(!StringUtils.isEmpty(weixin_yjsb_unionid)){
				UserInfoCache.getInstance(this).setUserInfo("unionid", weixin_yjsb_unionid);
			}else{
				UserInfoCache.getInstance(this).setUserInfo("unionid", sharesdk_unionid);
			}
			
			UserInfoCache.getInstance(this).setUserInfo("password", member_passwd);
			UserInfoCache.getInstance(this).setUserInfo("fxid", m_id);
			UserInfoCache.getInstance(this).setUserInfo("username", member_nickname);
			UserInfoCache.getInstance(this).setUserInfo("key", key);
			UserInfoCache.getInstance(this).setUserInfo("avatar", avatar);
			UserInfoCache.getInstance(this).setUserInfo("sex", m_sex);
			UserInfoCache.getInstance(this).setUserInfo("store_num", store_num);
			UserInfoCache.getInstance(this).setUserInfo("big_img", member_bgimg);
			UserInfoCache.getInstance(this).setUserInfo("sign", sign);
			UserInfoCache.getInstance(this).setUserInfo("tel", phone);
			UserInfoCache.getInstance(this).setUserInfo("money", money);
			UserInfoCache.getInstance(this).setUserInfo("mobile_bind", mobileBindFlag);
			// The login flag is set only after every profile field has been written.
			UserInfoCache.getInstance(this).setBooleanValue("login", true);
			
			// 重新开启Push服务
			JPushInterface.resumePush(getApplicationContext());

			// 更新推送的用户的别名
			aliasHandler.sendMessage(aliasHandler.obtainMessage(1001, UserInfoCache.getInstance(this).getUserInfo("fxid")));
			
			// bindDevice reads unionid back from the cache, so it must run after the unionid write
			// above.
			bindDevice();	
			
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
		}
	}
	
	private void loginWithWechat() {
		ShareSDK.initSDK(this);
		Platform weChat = ShareSDK.getPlatform(this, Wechat.NAME);
		
		// Without a valid WeChat client, a long toast is shown and no authorization begins.
		if(!weChat.isClientValid()){//未安装微信
				       
			Toast.makeText(LoginActivity.this, "微信未安装,请先安装微信", Toast.LENGTH_LONG).show();
	    	return;
	    }
		
		if (!wechatLoginInProgress) {
			authorizeWechat(weChat);
		}
	}
	
	
	/**
	 * 设置设备Token
	 */
	private void bindDevice(){
		// Code 0 marks the device as bound and continues to loadDriverCategories. Code 1001 asks
		// DeviceTokenUtils for a token instead. Other codes do nothing, and parse failures are
		// only printed.
		RequestParams params = new RequestParams();
		params.put("unionid", UserInfoCache.getInstance(this).getUserInfo("unionid"));
		String str = params.toString();
		HttpHelper.post("https://cabs.app.example/mobile/device/bind", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for(Header header : headers) {
					if(header.getName().equals("ACCESS-TOKEN")){
						if(!StringUtils.isEmpty(header.getValue())){
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				try {
					String content = new String(responseBody);
					JSONObject json = JSON.parseObject(content);
					int code = json.getIntValue("code");
					if(code == 0){
						UserInfoCache.getInstance(LoginActivity.this).setBooleanValue("bind", true);
						loadDriverCategories();
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("登录失败");
			}
		});
	}
	
	/**
	 *  社交平台登录
	 */
	private void unionLogin(String platform){
		// Identity comes from ShareSDK's stored platform data. For "Wechat", the generic user id
		// is replaced by the stored "unionid" value, and the user name is sent as both member_name
		// and member_nickname.
		Platform weChat = ShareSDK.getPlatform(platform);
		PlatformDb db = weChat.getDb();
		String sharesdk_unionid = db.getUserId();//sharesdk
		if(platform.equals("Wechat")){
			sharesdk_unionid = db.get("unionid");//微信
		}
		String openid = db.get("openid");//openid
		String userName = db.getUserName();
		String icon = db.getUserIcon();
		
		RequestParams params = new RequestParams();
		params.put("member_name", userName);
		params.put("openid", openid);
		params.put("sharesdk_unionid", sharesdk_unionid);
		params.put("member_nickname", userName);
		params.put("member_avatar", icon);
		params.put("client", "android");
		String str = params.toString();
		HttpHelper.post("https://ncweb.app.example/xfapi/index.php?act=login&op=union_login", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				// Loading is hidden before parsing, so a malformed body still clears the
				// indicator.
				hideLoading();
				String result = new String(responseBody);
				try {
					JSONObject jb = JSON.parseObject(result);
					int code = jb.getIntValue("code");
					JSONObject json1 = jb.getJSONObject("datas");
					
					if(code==200){
						showToast2("登录成功");
						saveUserInfo(json1);
					}else{
						showToast2("登录失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				showToast2("登录失败");
				hideLoading();
			}
		});
	}

	/**
	 * The raw response is cached as drivercates. For example, data
	 * [{name:"A",value:"1"},{name:"B",value:"0"}] collects ["A"], sets driverCateCount to 1, and
	 * opens DriverActiivity. An empty or absent data array leads to MainActivity with isLogin
	 * true.
	 */
	private void loadDriverCategories(){
		HttpHelper.get("https://cabs.app.example/mobile/info/enter", new RequestParams(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				for(Header header : headers) {
					if(header.getName().equals("ACCESS-TOKEN")){
						if(!StringUtils.isEmpty(header.getValue())){
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String content = new String(responseBody);
				try {
					JSONObject json = JSON.parseObject(content);
					int code = json.getIntValue("code");
					if(code == 0){
						UserInfoCache.getInstance(context).setUserInfo("drivercates", content);
						JSONArray data = json.getJSONArray("data");
						if(data!=null&&data.size()!=0){
							for(int i=0;i<data.size();i++){
								JSONObject j = data.getJSONObject(i);
								String value = j.getString("value");
								if(value.equals("1")){
									driverCategories.add(j.getString("name"));
								}
							}
						}
						TypeListCache.getInstance(context).saveenterList(driverCategories);
						if(ListUtils.notEmpty(driverCategories)){//是司机
							TypeListCache.getInstance(context).saveenterList(driverCategories);
							AppConfig.driverCateCount = driverCategories.size();
							startActivity(new Intent(context,DriverActiivity.class).putExtra("cate", ""));
							finish();
						}else{//不是司机
							startActivity(new Intent(LoginActivity.this,MainActivity.class).putExtra("isLogin", true));
							finish();
						}
					} else if(code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				showToast2("登录失败");
			}
		});
	}
	
	@Override
	public void back(View v){
		// Only settingType "1" reopens MainActivity; every other value, including null, just
		// closes this screen.
		if("1".equals(settingType)){
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Code 1 is a cancel and code 2 carries the Throwable. Code 3 carries {platform name, result
	 * map} and starts the server login. The handler uses the main looper, so runOnUiThread runs
	 * the block right away. The method always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// 取消授权
			Toast.makeText(context, "用户取消了登录", Toast.LENGTH_SHORT).show();
			wechatLoginInProgress = false;
		}break;
		case 2: {
			// 授权失败
			Throwable t = (Throwable) msg.obj;
			String text = "登录错误: " + t.getMessage();
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			t.printStackTrace();
			wechatLoginInProgress = false;
		}break;
		case 3: {
			// 授权成功
			Object[] objs = (Object[]) msg.obj;
			final String platformName = (String) objs[0];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showLoading("正在登录...");
					unionLogin(platformName);
					wechatLoginInProgress = false;
				}
			});
		}break;
		}	
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any RESULT_OK shows the bind-success toast whatever the requestCode.
		if (resultCode == Activity.RESULT_OK) {
			Toast.makeText(context, "绑定成功，请重新登录", Toast.LENGTH_SHORT).show();
		}
	}

	
	//微信登录授权
	@Override
	public void onCancel(Platform platform, int action) {
		// Only ACTION_USER_INFOR is forwarded. Sending through handler moves the toast and flag
		// update onto the main looper whichever thread calls this.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg2 = action;
			msg.obj = platform;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wechat:{
			// Ignored when StringUtils.isFastClick returns true.
			if(!StringUtils.isFastClick()){
				loginWithWechat();
			}
		}break;
		case R.id.btn_phpone:{
			startActivity(new Intent(context, LoginActivityB.class));
		}break;
		}
	}

	//微信登录授权
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 3;
			msg.arg2 = action;
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginb);
		setTitleBgColor(R.color.white);
		title="Login";
		context = LoginActivity.this;
		settingType = getIntent().getStringExtra("setingtype");
		ShareSDK.initSDK(this);
		JPushInterface.init(this.getApplicationContext());
		wechatButton=(Button) findViewById(R.id.btn_wechat);
		phoneButton = (TextView) findViewById(R.id.btn_phpone);
		phoneButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		wechatButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		
		// Bound to the main looper with this activity as Callback, so the platform callbacks'
		// messages reach handleMessage.
		handler = new Handler(Looper.getMainLooper(), this);
	}
	
	//微信授权登录
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 2;
			msg.arg2 = action;
			msg.obj = t;
			handler.sendMessage(msg);
		}
		// The stack trace is printed for every action, but only ACTION_USER_INFOR errors reach the
		// handler.
		t.printStackTrace();
	}
	
	/**
	 * Message 1001 carries the alias (the cached fxid). setAliasAndTags runs with null tags and
	 * reports to aliasCallback.
	 */
	private final Handler aliasHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1001: {
				String alias = (String) msg.obj;
				// 异步设置别名
				JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, aliasCallback);
			} break;
			}
		}
	};

	/** 别名回调函数 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0: {
				// 设置别名成功
			} break;
			// On 6002, the same alias is requeued after 5000 ms, but only while
			// JPushHelper.isConnected is true. This repeats for as long as 6002 keeps coming back.
			// Other codes take no action.
			case 6002: {
				if (JPushHelper.isConnected(getApplicationContext())) {
					// 别名设置失败，5秒后重试
					aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(1001, alias), 1000 * 5);
				}
			} break;
			default: {
				String log = "Failed with errorCode = " + code;
			} break;
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause pair with the page start and resume in onResume, using the same
		// title.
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
