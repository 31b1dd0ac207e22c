/*
 * Runs the launch screen: on create it starts the push SDK, sets up a single-fix location request,
 * fetches the area list, and asks for phone, storage and location permissions under request code
 * 2. Once they are granted, it starts locating and registers the device for an access token. The
 * token response then picks a path: fetch general categories and open the main screen after a
 * three-second delay, or, for a logged-in user with a bound mobile and a cached enter list, fetch
 * that user's enabled categories. On that second path, fetching the service info sends one probe
 * per tracked category, and the fields hasResult, requestCount and responseCount decide whether
 * the driver screen opens with a category or without one. Every success handler that scans headers
 * copies a non-empty ACCESS-TOKEN header into the shared config, and a location fix feeds the
 * nearby-config request.
 */
package com.cyrevik.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.bean.IconCategory;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.http.HttpCallBuilder;
import com.cyrevik.app.http.callback.GenericCallback;
import com.cyrevik.app.jpush.JPushHelper;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.apache.http.Header;

public class SplashActivity extends Activity implements AMapLocationListener {
	/**
	 * Device identifier sent as deviceid; it is taken from the user cache or derived by
	 * getDeviceId2, then stored back after a token response whose body parses.
	 */
	private String imei = "";
	private Context context;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	/**
	 * Names of every enter category whose value is "1", filled by fetchEnterCates and saved to
	 * TypeListCache.
	 */
	private List<String> enterCateList = new ArrayList<>();
	/**
	 * Set by the first category probe that returns a non-empty list; fetchServiceInfo checks it
	 * before each probe it sends.
	 */
	private Boolean hasResult = false;
	/**
	 * Starts at 1 and rises once per non-empty probe, so only the value 2 (the first hit) opens
	 * the driver screen with that category. Example: two hits move it 1→2→3, and only the step to
	 * 2 navigates.
	 */
	private int requestCount = 1;
	/**
	 * Counts probes that came back empty, with a non-zero code, unparsable or failed;
	 * onCurrentCategoryEmpty compares it with currentCateList.size().
	 */
	private int responseCount = 0;
	/**
	 * The part of enterCateList limited to the four names that have a current-data endpoint;
	 * fetchServiceInfo sends one probe per entry.
	 */
	private List<String> currentCateList = new ArrayList<>();
	/**
	 * Coordinates of the last error-free fix, sent as olng/olat; both stay 0.0 until such a fix
	 * arrives.
	 */
	private double longitude, latitude;
	/**
	 * Service name passed as the startservername extra; it stays null if the service response had
	 * no data object.
	 */
	private String serviceName;
	/**
	 * Server icon categories only, saved to TypeListCache as the main category list.
	 */
	private List<SectionItem> categoryList = new ArrayList<>();
	/**
	 * Four fixed tabs followed by the server categories, saved as the hot list.
	 */
	private List<SectionItem> hotList = new ArrayList<>();
	/**
	 * Fallback path to the main screen: it waits three seconds off the UI thread, then opens
	 * MainActivity and finishes this activity.
	 */
	Thread delayThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				// The catch below is empty, so an interrupt only cuts the wait short and the main
				// screen still opens.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
			}
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			finish();
		}
	});

	private String lastCate;

	/**
	 *  先进行设备注册，获取token
	 */
	private void requestToken() {

		RequestParams params = new RequestParams();
		// A cached identifier is reused so the same deviceid is sent on every launch; otherwise
		// one is derived from the device.
		if (StringUtils.isEmpty(UserInfoCache.getInstance(SplashActivity.this).getUserInfo("imei"))) {
			imei = getDeviceId2();
		} else {
			imei = UserInfoCache.getInstance(SplashActivity.this).getUserInfo("imei");
		}
		params.put("deviceid", imei);
		params.put("platform", "Android");
		final String url = "https://api.service.example/mobile/device/token" + "?" + params.toString();
		HttpHelper.get("https://api.service.example/mobile/device/token", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The token comes back in the ACCESS-TOKEN header, and only a non-empty value
				// replaces the shared one.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				String json = new String(responseBody);
				try {
					JSONObject parseObject = JSON.parseObject(json);
					String message = parseObject.getString("message");
					// Reached only after the body parses, so if parsing throws, the identifier is
					// not cached and is derived again on the next launch.
					UserInfoCache.getInstance(SplashActivity.this).setUserInfo("imei",imei);
					// A logged-in user whose device is not yet bound first gets the fxid set as
					// the push alias through the handler, and then the device is bound to the
					// account.
					if(CommonUtils.checkLogin(context)&&!CommonUtils.checkBind(context)){

						handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SET, UserInfoCache.getInstance(SplashActivity.this).getUserInfo("fxid")));
						bindDevice();
					}
					// Only a logged-in user with mobile_bind "1" and a cached enter list goes to
					// the enter-category flow; every other case caches general categories and
					// opens the main screen after the delay.
					if(CommonUtils.checkLogin(context)&&UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")){
						if(ListUtils.notEmpty(TypeListCache.getInstance(context).getenterList())){
							fetchEnterCates();
						}else {
							fetchCates();
							delayThread.start();
						}
					}else {
						fetchCates();
						delayThread.start();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// When the token request fails, the main screen still opens after the delay.
				delayThread.start();
			}

		});
	}

	/**
	 * 查询该类目的当前数据，有数据时进入对应类目页面
	 */
	private void loadCurrentCategory(String url, final String cate) {
		// A single item on page 1 is enough, since the check is only whether any current entry
		// exists.
		RequestParams params = new RequestParams();
		params.put("page", 1);
		params.put("pagesize", 1);
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				try {
					String json = new String(responseBody);
					JSONObject parseObject = JSON.parseObject(json);
					int code = parseObject.getIntValue("code");
					// Only code 0 with a non-empty data.list counts as a hit; every other code, an
					// empty list, a parse error or a network failure is counted as an empty
					// response.
					if (code == 0) {
						JSONArray array = parseObject.getJSONObject("data").getJSONArray("list");
						if (array == null || array.size() == 0) {
							onCurrentCategoryEmpty();
							return;
						} else {
							hasResult = true;
							requestCount++;
							if (requestCount == 2) {
								startActivity(new Intent(context, DriverActiivity.class).putExtra("cate", cate).putExtra("startservername", serviceName));
								finish();
							}
						}
					} else if (code == 1004) {
						onCurrentCategoryEmpty();
					} else {
						onCurrentCategoryEmpty();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					onCurrentCategoryEmpty();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				onCurrentCategoryEmpty();
			}

		});
	}


	/**
	 * Opens the driver screen without a cate extra once every probe has come back empty;
	 * requestCount still at 1 means no probe found data. Example: with three tracked categories,
	 * the third empty response makes responseCount 3 and navigates.
	 */
	private void onCurrentCategoryEmpty() {
		responseCount++;
		if (responseCount == currentCateList.size() && requestCount == 1) {
			startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
			finish();
		}
	}

	private void loadIconCategories() {
		RequestParams params = new RequestParams();
		// update_time is sent only when a stored timestamp and a cached category list both exist,
		// so the first load asks for the full set.
		if(!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("headerUpdate"))&&ListUtils.notEmpty(TypeListCache.getInstance(context).getList())) {
			params.put("update_time",UserInfoCache.getInstance(context).getUserInfo("headerUpdate"));
		}
		String url = "https://web.service.example/xfapi/index.php?act=home&op=getIconCategory&"+params.toString();
		HttpCallBuilder.get().url(url).build().execute(new GenericCallback<IconCategory>() {
			@Override
			public void onError(Call call, Exception e, int id) {

			}

			@Override
			public void onResponse(IconCategory response, int id) {
				// Only code 200 is handled. The four fixed tabs, each with id "0" and types 0, 1,
				// 4 and 2, are added first so they lead the hot list.
				if (response.getCode() == 200) {
					SectionItem hotitem = new SectionItem();
					hotitem.setId("0");
					hotitem.setItemName("最新");
					hotitem.setType(0);
					hotList.add(hotitem);
					SectionItem hotitem2 = new SectionItem();
					hotitem2.setId("0");
					hotitem2.setItemName("全国推广");
					hotitem2.setType(1);
					hotList.add(hotitem2);
					SectionItem hotitem3 = new SectionItem();
					hotitem3.setId("0");
					hotitem3.setItemName("顺风车");
					hotitem3.setType(4);
					hotList.add(hotitem3);
					SectionItem hotitem4 = new SectionItem();
					hotitem4.setId("0");
					hotitem4.setItemName("二手交易");
					hotitem4.setType(2);
					hotList.add(hotitem4);
					String time = response.getDatas().getCreate_time();
					// The server's create_time becomes headerUpdate, which the next call sends as
					// update_time.
					UserInfoCache.getInstance(context).setUserInfo("headerUpdate",time);
					List<IconCategory.Category> list = response.getDatas().getList();
					// With an empty server list nothing is saved, so the cache keeps its earlier
					// lists.
					if (list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							IconCategory.Category category = list.get(i);
							SectionItem item = new SectionItem();
							item.setId(category.getId());
							item.setItemName(category.getTitle());
							item.setImg(category.getImg());
							// Integer.valueOf throws on a non-numeric type, and the exception
							// leaves this callback before the lists are saved.
							item.setType(Integer.valueOf(category.getType()));
							item.setUrl(category.getUrl());
							item.setLabel(category.getYname());
							categoryList.add(item);
							hotList.add(item);
							List<IconCategory.Child> childList = category.getChild_list();
							// Each category's children are copied into a JSON array and cached
							// under the parent category id.
							JSONArray childValue = new JSONArray();
							for (int j = 0; j < childList.size(); j++) {
								JSONObject child = new JSONObject();
								child.put("id", childList.get(j).getId());
								child.put("title", childList.get(j).getTitle());
								child.put("img", childList.get(j).getImg());
								child.put("url", childList.get(j).getUrl());
								child.put("parent_id", childList.get(j).getParent_id());
								child.put("type", childList.get(j).getType());
								child.put("yname", childList.get(j).getYname());
								childValue.add(child);
							}
							if(childValue !=null){
								TypeListCache.getInstance(context).saveChildType(category.getId(),childValue);
							}
						}
						// Both lists are saved only after every category has been added.
						TypeListCache.getInstance(context).saveList(categoryList);
						TypeListCache.getInstance(context).savehotList(hotList);
					}
				}
			}


		});
	}

	private void bindDevice() {
		RequestParams params = new RequestParams();
		// An account without a unionid binds with its member id and password; otherwise the
		// unionid alone is sent.
		if (StringUtils.isEmpty(UserInfoCache.getInstance(this).getUserInfo("unionid"))) {
			params.put("member_id", UserInfoCache.getInstance(this).getUserInfo("fxid"));
			params.put("password", UserInfoCache.getInstance(this).getUserInfo("password"));
		} else {
            params.put("unionid", UserInfoCache.getInstance(this).getUserInfo("unionid"));
        }
		HttpHelper.post("https://api.service.example/mobile/device/bind", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				// Records the binding in the cache under the key bind.
				UserInfoCache.getInstance(SplashActivity.this).setBooleanValue("bind", true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
			}
		});
	}




	/**
	 * 类目列表获取
	 */
	private void fetchCates(){
		HttpHelper.get("https://api.service.example/mobile/info/cates", new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				try {
					String json = new String(responseBody);
					JSONObject parseObject = JSON.parseObject(json);
					int code = parseObject.getIntValue("code");
					// The raw JSON is cached only on code 0; any other code or a failure keeps the
					// earlier cached cates.
					if(code == 0){
						UserInfoCache.getInstance(SplashActivity.this).setUserInfo("cates",json);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * 司机类目列表获取
	 */
	private void fetchEnterCates(){
		HttpHelper.get("https://api.service.example/mobile/info/enter", new RequestParams(), new AsyncHttpResponseHandler() {


			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				String json = new String(responseBody);
				try {
					JSONObject parseObject = JSON.parseObject(json);
					int code = parseObject.getIntValue("code");
					if(code == 0){
						// The full response is cached under drivercates before the enabled names
						// are collected.
						UserInfoCache.getInstance(context).setUserInfo("drivercates",json);
						JSONArray data = parseObject.getJSONArray("data");
						// An empty data array returns before either the service-info request or
						// the delayed main-screen path starts.
						if (data == null || data.size() == 0) {
							return;
						}
						for(int i=0;i<data.size();i++){
							JSONObject object = data.getJSONObject(i);
							// A value of "1" marks a category as enabled for this user.
							if(object.getString("value").equals("1")){
								String name = object.getString("name");
								enterCateList.add(object.getString("name"));
								// Only these four names have a probe in fetchServiceInfo, so the
								// other enabled names are kept in enterCateList alone.
								if(name.equals("cvu")||name.equals("txi")||name.equals("edc")||name.equals("cdd")){
									currentCateList.add(object.getString("name"));
								}
							}
						}

						// A non-empty enabled list leads to the service-info request; an empty one
						// opens the main screen after the delay.
						if(ListUtils.notEmpty(enterCateList)){
							TypeListCache.getInstance(context).saveenterList(enterCateList);
							AppConfig.enterCateCount = enterCateList.size();
							fetchServiceInfo();
						}else {
							delayThread.start();
						}
						if(ListUtils.notEmpty(currentCateList)){
							TypeListCache.getInstance(context).savecurrenList(currentCateList);
						}
					}else if(code == 1001){
						// On code 1001 the request is handed to DeviceTokenUtils.gettoken, and
						// this method starts no navigation.
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// On network failure the main screen opens after the delay.
				delayThread.start();
			}
		});
	}

	/**
	 * Tries sources in order and moves on each time the result is empty: the telephony device id,
	 * the build serial, ANDROID_ID, and finally a random 15-character string. It also writes the
	 * result into the imei field.
	 */
	private String getDeviceId2() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e1) {
			// If reading the telephony id throws, for example without the phone-state permission,
			// the remaining fallbacks still run.
			e1.printStackTrace();
		}
		if (StringUtils.isEmpty(imei)) {
			imei = Build.SERIAL;
		}
		if (StringUtils.isEmpty(imei)) {
			imei = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (StringUtils.isEmpty(imei)) {
			imei = StringUtils.getRandomString(15);
		}
		return imei;
	}

	private void fetchNearbyConfig(){
		RequestParams params = new RequestParams();
		// Sends the latest coordinates, which are 0.0 if no fix has arrived yet.
		params.put("olng",longitude);
		params.put("olat",latitude);
		String param = params.toString();
		HttpHelper.get("https://api.service.example/mobile/info/edc/nearby", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				String json = new String(responseBody);
				try {
					JSONObject parseObject = JSON.parseObject(json);
					int code = parseObject.getIntValue("code");
					if(code == 0){
						JSONArray orderList = parseObject.getJSONObject("data").getJSONArray("list");
						String maxdistance = parseObject.getJSONObject("data").getString("maxdistance");
						String zooms = parseObject.getJSONObject("data").getString("zoom");
						// maxDistance and zoom are replaced only by non-empty values, so fields
						// missing from the response keep the earlier config.
						if(!StringUtils.isEmpty(maxdistance)){
							AppConfig.maxDistance = maxdistance;
						}
						if(!StringUtils.isEmpty(zooms)){
							AppConfig.zoom = zooms;
						}
					}
					else if(code == 1001){
						// Code 1001 is handed to DeviceTokenUtils.gettoken, and no config is
						// updated.
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {

			}
		});
	}


	/**
	 * The permission library calls this when request code 2 is denied. The negative button
	 * dismisses the dialog and finishes the activity, so the launch goes no further.
	 */
	@PermissionNo(2)
	private void getTokenNo(List<String> permissionList){
		AndPermission.defaultSettingDialog(SplashActivity.this,2).setTitle("权限申请失败").setMessage("您拒绝了我们使用SD卡及定位的权限或打电话权限,此项权限为应用必须权限，请你允许并关闭应用重新启动。").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				dialoginterface.dismiss();
				finish();
			}
		}).show();
	}


	/**
	 * 权限申请成功后开始定位并获取token
	 * @param permissionList
	 */
	@PermissionYes(2)
	private void getTokenYes(List<String> permissionList){
		// Location starts before the token request, so the fix and the registration run at the
		// same time, and each reports back through its own callback.
		locationClient.startLocation();
		requestToken();


	}
	/**
	 * The message code the handler uses to set the push alias, both at first and on the delayed
	 * retry.
	 */
	private final static int HANDLER_MESSAGE_SET = 1001;
	/**
	 * Gets the result of setting the alias: code 0 needs nothing, 6002 schedules a retry only
	 * while push is connected, and any other code is not retried.
	 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					break;
				case 6002:
					// 超时后5秒重新设置别名
					if (JPushHelper.isConnected(getApplicationContext())) {
						handler.sendMessageDelayed(
								handler.obtainMessage(HANDLER_MESSAGE_SET, alias),
								1000 * 5);
					}
					break;
				default:
					logs = "Failed with errorCode = " + code;

					break;
			}
		}

	};
	/**
	 * Created while the activity is built, so messages run on the main thread; the alias comes
	 * from msg.obj and no tags are set.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_MESSAGE_SET:
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
					break;
			}
		}
	};

	/**
	 * 获取服务信息后依次查询各类目的当前数据
	 */
	private void fetchServiceInfo() {
		RequestParams params = new RequestParams();
		HttpHelper.get("https://api.service.example/mobile/client/service", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				String json = new String(responseBody);
				try {
					JSONObject parseObject = JSON.parseObject(json);
					int code = parseObject.getIntValue("code");
					if (code == 0) {
						JSONObject data = parseObject.getJSONObject("data");
						if (data != null) {
							// A response without a data object leaves serviceName null, and it is
							// passed on as null.
							serviceName = data.getString("name");
						}
						// With no tracked category there is nothing to probe, so the driver screen
						// opens directly without a cate extra.
						if (currentCateList == null || currentCateList.size() == 0) {
							startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
							finish();
							return;
						}

						for (int i = 0; i < currentCateList.size(); i++) {
							String cate = currentCateList.get(i);
							lastCate = currentCateList.get(currentCateList.size() - 1);
							// A hit already recorded stops any further probes from being sent.
							if (hasResult) {
								return;
							}
							if ("cvu".equals(cate)) {
								loadCurrentCategory("https://api.service.example/mobile/vehicle/current", "cvu");
							} else if ("txi".equals(cate)) {
								loadCurrentCategory("https://api.service.example/mobile/taxi/current", "txi");
							} else if ("cdd".equals(cate)) {
								loadCurrentCategory("https://api.service.example/mobile/driver/current", "cdd");
							} else if ("edc".equals(cate)) {

								loadCurrentCategory("https://api.service.example/mobile/carpool/current", "edc");
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}else if(code == 1001){
						DeviceTokenUtils.gettoken(context);
					}else {
						startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// A failed service request also opens the driver screen without a category.
				startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
				finish();
			}
		});
	}

	private void fetchAreaList() {
		RequestParams params = new RequestParams();
		HttpHelper.get("https://web.service.example/xfapi/index.php?act=area&op=getAreaList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				// The raw body is cached under jsons without checking a response code; a failure
				// keeps the earlier value.
				UserInfoCache.getInstance(context).setUserInfo("jsons", json);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Set before any request starts, because the callbacks below use it.
		context = this;
		// 极光推送初始化
		JPushInterface.init(this);


		// **************定位相关start***************
		locationClient = new AMapLocationClient(this);
		// 设置定位回调监听
		locationClient.setLocationListener(this);
		//初始化AMapLocationClientOption对象
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		//设置是否返回地址信息（默认返回地址信息）
		locationOption.setNeedAddress(true);
		// The later setOnceLocation(true) overrides this value, so only one fix is requested.
		locationOption.setOnceLocation(false);
		//设置是否开启wifi扫描，如果设置为false时同时会停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在偏差
		//默认为true，表示开启wifi扫描； 关闭时降低功耗，但可能对定位精确度有影响
		locationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置,默认为false，不允许模拟位置
		locationOption.setMockEnable(false);
		// 只定位一次
		locationOption.setOnceLocation(true);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);

		// The area list is fetched before, and apart from, the permission request.
		fetchAreaList();
		// Clears the cached data entry on every launch.
		UserInfoCache.getInstance(this).setUserInfo("data", "");
		// All five permissions share request code 2, and callback(this) sends the result to the
		// methods annotated with that code.
		AndPermission.with(this)
				.requestCode(2)
				.permission(Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION)
				.callback(this)
				// rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
				// 这样避免用户勾选不再提示，导致以后无法申请权限。
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
						AlertDialog.newBuilder(SplashActivity.this)
								.setTitle("友好提醒")
								.setMessage("允许”示例应用“在你使用该应用时使用你的SD卡,及定位权限吗？此项权限为必要权限。")
								.setPositiveButton("好", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 如果用户继续：resume()
										rationale.resume();
									}
								})
								.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 如果用户中断：cancel()
										rationale.cancel();
									}
								})
								.show();
					}
				})
				.start();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client along with the activity.
		locationClient.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only a fix with error code 0 updates the coordinates and requests the nearby config; an
		// error is only logged, so the coordinates keep their earlier values.
		if (location != null) {
			if (location.getErrorCode() == 0) {

				latitude = location.getLatitude();
				longitude = location.getLongitude();
				fetchNearbyConfig();
			} else {
				// 如果错误
				Log.e("AmapError", "location Error, ErrCode:"
						+ location.getErrorCode() + ", errInfo:"
						+ location.getErrorInfo());
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reads the cache on a new thread. A cached hot list of exactly four entries holds only
		// the fixed tabs, so the server categories are fetched again; a longer list is copied into
		// the fields instead.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(ListUtils.notEmpty(TypeListCache.getInstance(context).gethotList())){
					if(TypeListCache.getInstance(context).gethotList().size() == 4){
						loadIconCategories();
					}else {
						hotList.clear();
						hotList.clear();
						categoryList.addAll(TypeListCache.getInstance(context).getList());
						hotList.addAll(TypeListCache.getInstance(context).gethotList());
					}
				}else {
					loadIconCategories();
				}
			}
		}).start();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}



}
