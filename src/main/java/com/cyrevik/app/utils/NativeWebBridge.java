/*
 * JavaScript bridge for a WebViewActivity. It lets page script read the cached member key and
 * start a WeChat payment from a JSON order. Script can also steer navigation by sending a command
 * string, and can open a share dialog. The WeChat API object is created once in the constructor
 * and reused for every payment request.
 */
package com.cyrevik.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

@SuppressLint("JavascriptInterface")
public class NativeWebBridge {

	WebViewActivity activity;
    private WebView webView;

	private IWXAPI wxApi;

	public NativeWebBridge(Activity activity,WebView webView) {
        super();
        // The activity is cast straight away, so passing any Activity that is not a
        // WebViewActivity throws ClassCastException.
        this.activity = (WebViewActivity)activity;
        this.webView = webView;

		// 注册数据传输到微信
		wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID");
	}
    @JavascriptInterface//如果要给JS提供的接口方法，必须加上此注解，否则结果不会回调
    public String getMemberKey(){
        return UserInfoCache.getInstance(activity).getUserInfo("key");
    }

	@JavascriptInterface//如果要给JS提供的接口方法，必须加上此注解，否则结果不会回调
	public void wxPay(String info) {
		// The JSON must carry partnerid, prepayid, noncestr, timestamp, package and sign;
		// fastjson's getString returns null for any that are missing.
		JSONObject message = JSON.parseObject(info);
		Toast.makeText(this.activity, "获取订单中...", Toast.LENGTH_SHORT).show();
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = message.getString("partnerid");
		req.prepayId = message.getString("prepayid");
		req.nonceStr = message.getString("noncestr");
		req.timeStamp = message.getString("timestamp");
		req.packageValue = message.getString("package");
		req.sign = message.getString("sign");

		Toast.makeText(this.activity, "正常调起支付", Toast.LENGTH_SHORT).show();
		// sendReq passes the request to the WeChat app; no payment result comes back through this
		// method.
		wxApi.sendReq(req);
	}

	@JavascriptInterface
	public void xfgoBack(String type){
		// A null type makes the string switch throw NullPointerException. "adlist" and unknown
		// values do nothing.
		switch (type){
			case "prev":
				this.activity.backClick();
				break;
			case "index":
				Intent intent1 = new Intent();
				// "index", "my" and "shop" each send the same global broadcast action with the
				// target in "goBack", then close this activity.
				intent1.setAction("com.cyrevik.app.BACK_RECEIVED_ACTION");
				intent1.putExtra("goBack","index");
				activity.sendBroadcast(intent1);
				activity.finish();
				break;
			case "my":
				Intent intent2 = new Intent();
				intent2.setAction("com.cyrevik.app.BACK_RECEIVED_ACTION");
				intent2.putExtra("goBack","my");
				activity.sendBroadcast(intent2);
				activity.finish();
				break;
			case "shop":
				Intent intent3 = new Intent();
				intent3.setAction("com.cyrevik.app.BACK_RECEIVED_ACTION");
				intent3.putExtra("goBack","shop");
				activity.sendBroadcast(intent3);
				activity.finish();
				break;
			case "xftoLogin":
				Intent intent4 = new Intent();
				// Login opens over this screen without finishing it.
				intent4.setClass(activity, LoginActivity.class);
				activity.startActivity(intent4);
				break;
			case "adlist":
				break;
		}
	}

	@JavascriptInterface
	public void xftoShare(String title, String des, String img, String url) {
		// The SDK is initialised on each call before the share dialog is built.
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(des);

		oks.setUrl(url);
		oks.setImageUrl(img);

		oks.setCustomerLogo(BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.icon_share_contact), "示例商城", new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		// 启动分享GUI
		oks.show(activity);
	}
}
