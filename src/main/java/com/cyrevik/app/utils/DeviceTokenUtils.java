package com.cyrevik.app.utils;

import android.content.Context;
import android.provider.Settings;

import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Gets a new device access token after a request answered code 1001 (token invalid): the same
 * device registration as SplashActivity's, for the device id stored there. The token arrives in
 * the ACCESS-TOKEN header. The failed request is not repeated.
 */
public class DeviceTokenUtils {

	public static void gettoken(Context context) {
		String deviceId = UserInfoCache.getInstance(context).getUserInfo("imei");
		if (StringUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		RequestParams params = new RequestParams();
		params.put("deviceid", deviceId);
		params.put("platform", "Android");
		HttpHelper.get("https://api.service.example/mobile/device/token", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
