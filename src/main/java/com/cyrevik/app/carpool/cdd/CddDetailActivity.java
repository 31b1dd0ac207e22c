/*
 * Shows one designated-driver order: its id comes from the launching intent, the order is fetched
 * from the server, and its text fields are filled. The detail callback then posts messages to the
 * main-thread handler. Message 1 loads the assigned driver's profile, and message 2 parses the
 * coordinates, prepares the map, adds start and end markers and starts an asynchronous
 * driving-route search. That search's callback draws the route and its distance and time. Buttons
 * cancel the order, submit a rating, open the police screen, or call the driver or a report line
 * once the CALL_PHONE permission is granted. Every server callback copies a non-empty ACCESS-TOKEN
 * response header into AppConfig.accessToken and calls DeviceTokenUtils.gettoken on code 1001.
 */
package com.cyrevik.app.carpool.cdd;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.acutill.PoliceActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

import org.apache.http.Header;

/**
 * 代驾详情
 */

public class CddDetailActivity extends BaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
		AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {
	/**
	 * Holds this activity so anonymous HTTP handlers can start activities and request tokens;
	 * inside them, this would mean the handler.
	 */
	private Context context;

	/**
	 * Order id from the intent extra "id", sent as the "id" parameter by the cancel, phone, score
	 * and detail requests.
	 */
	private String cddId;
	/**
	 * A value of "2" hides ll_visible as soon as the views are set up.
	 */
	private String status;
	/**
	 * Filled from the detail's "driver_id". Any value other than "0", null included, shows the
	 * driver section and requests the driver profile.
	 */
	private String driverId;
	/**
	 * The four coordinate strings stay unparsed until handler message 2 turns them into
	 * LatLonPoint values.
	 */
	private String originLng;
	private String originLat;
	private String destLng;
	private String destLat;
	/**
	 * Read from the extra "notifactionId" and parsed with Integer.valueOf, so a non-numeric value
	 * throws in initViews.
	 */
	private String notificationId;

	private MapView mapView;

	// 控件
	private TextView publishTimeText;//发布时间
	private TextView startText;
	private TextView endText;
	private TextView startTimeText;//预约时间
	private TextView driverNameText;//代驾名字
	private LinearLayout driverLayout;
	private LinearLayout visibleLayout;
	private RatingBar passengerRatingBar;//司机评分
	private RatingBar driverRatingBar;//被评分的司机评分
	private TextView routeText;
	private SimpleDraweeView avatarView;//代驾的头像
	private EditText contentEdit;
	private ImageView backButton;


	/**
	 * Stays null until handler message 2 runs initMap; addMarkers and onDriveRouteSearched both
	 * depend on that having happened.
	 */
	private AMap aMap;
	private RouteSearch routeSearch;

	// 起点和终点经纬度
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;

	/**
	 * Keeps the latest successful drive result; only its first path is drawn.
	 */
	private DriveRouteResult driveResult;// 驾车默认结果

	/**
	 * searchRouteResult only builds a query when the route type is 2.
	 */
	private final int searchType = 2;// 2：驾车

	/*
	 * 被叫类型
	 * 0：举报电话，1：司机电话
	 */
	private String callAction;
	/**
	 * When "1", back, cancel and rating success start MainActivity instead of returning result 100
	 * and finishing.
	 */
	private String typeBack;

	/*
	 * 代驾
	 */
	private String cate;
	private String origin;
	private String destination;

	/**
	 * mapView.onCreate must receive the saved state before the map is used. initViews must run
	 * before loadOrderDetail because it reads cddId from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdd_detail);
		context = this;
		mapView = (MapView) findViewById(R.id.route_map);
		mapView.onCreate(savedInstanceState);

		initViews();
		loadOrderDetail();
	}

	private void initViews() {
		typeBack = getIntent().getStringExtra("typeback");// 1：返回时进入主页

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		cddId = getIntent().getStringExtra("id");
		status = getIntent().getStringExtra("status");
		notificationId = getIntent().getStringExtra("notifactionId");
		if (!StringUtils.isEmpty(notificationId)) {
			// Clears the push notification that opened this screen, matched by its numeric id.
			JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
		}
		routeText = (TextView) findViewById(R.id.route_content);
		publishTimeText = (TextView) findViewById(R.id.tv_publish_time);
		startText = (TextView) findViewById(R.id.tv_start);
		endText = (TextView) findViewById(R.id.tv_end);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		driverNameText = (TextView) findViewById(R.id.tv_cddusername);
		passengerRatingBar = (RatingBar) findViewById(R.id.ratingbar_pinfen);
		driverRatingBar = (RatingBar) findViewById(R.id.ratingbar_cdd);
		avatarView = (SimpleDraweeView) findViewById(R.id.iv_cddavatar);
		contentEdit = (EditText) findViewById(R.id.et_content);

		visibleLayout = (LinearLayout) findViewById(R.id.ll_visible);
		driverLayout = (LinearLayout) findViewById(R.id.ll_cdd);

		findViewById(R.id.btn_publish).setOnClickListener(this);
		findViewById(R.id.tv_jubao).setOnClickListener(this);
		findViewById(R.id.tv_baojin).setOnClickListener(this);
		findViewById(R.id.btn_backxc).setOnClickListener(this);
		findViewById(R.id.btn_phone).setOnClickListener(this);

		// Status "2" hides the rating and driver area. A later successful detail load shows it
		// again if a driver is assigned.
		if ("2".equals(status)) {
			visibleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// Handles codes 0, 1001, 1052 and 1053. Any other code gives no feedback.
		RequestParams params = new RequestParams();
		params.put("id", cddId);
		HttpHelper.post("https://api.carpool.example/mobile/info/cdd/cancel", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("取消订单失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
					}
					String json = new String(responseBody);
					JSONObject jsonObject = JSON.parseObject(json);
					// fastjson's getIntValue returns 0 when "code" is absent, so a body without it
					// follows the success branch.
					int statusInt = jsonObject.getIntValue("code");
					if (statusInt == 0) {
						showToast2("取消订单");
						if ("1".equals(typeBack)) {
							startActivity(new Intent(context, MainActivity.class));
						} else {
							Intent data = new Intent();
							data.putExtra("data", "aaa");
							// Result code 100 with extra "data" tells the caller to refresh. The
							// same pair is returned after a successful rating.
							setResult(100, data);
							finish();
						}
					} else if (statusInt == 1001) {
						DeviceTokenUtils.gettoken(context);
					} else if (statusInt == 1052) {
				showToast2("行程已开始，无法取消!");
			} else if (statusInt == 1053) {
				showToast2("行程已结束，无法取消!");
			}
		}
		});
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
	 */
	private void dialPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phoneNum);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Runs only after the CALL_PHONE grant with callAction "1". On code 0 the "data" string is
	 * dialled, and a network failure does nothing.
	 */
	private void loadDriverPhone() {
		RequestParams params = new RequestParams();
		params.put("id", cddId);
		HttpHelper.get("https://api.carpool.example/mobile/info/cdd/telephone", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
					JSONObject jsonObject = JSON.parseObject(new String(responseBody));
					int statusInt = jsonObject.getIntValue("code");
					if (statusInt == 0) {
						String phone = jsonObject.getString("data");
						dialPhone(phone);
					} else if (statusInt == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
			}
		});
	}


	/**
	 * 评分
	 */
	private void submitScore() {
		// The rating is sent as the RatingBar's float, so 3.5 stars sends score 3.5. The comment
		// text is attached only when non-empty.
		final RequestParams params = new RequestParams();
		params.put("id", cddId);
		passengerRatingBar.getRating();
		params.put("score", passengerRatingBar.getRating());
		if (!StringUtils.isEmpty(contentEdit.getText().toString())) {
			params.put("it_content", contentEdit.getText().toString());
		}
		// A rating of zero shows an error dialog, and no request is sent.
		if (passengerRatingBar.getRating() <= 0) {
			DialogUtils.showErrorDialog(CddDetailActivity.this, "请选择五角星为司机");
		} else {
			HttpHelper.post("https://api.carpool.example/mobile/info/cdd/score", params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast2("代驾打分失败");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					for (Header header : headers) {
						if (header.getName().equals("ACCESS-TOKEN")) {
							if (!StringUtils.isEmpty(header.getValue())) {
								AppConfig.accessToken = header.getValue();
							}
						}
					}
					String json = new String(responseBody);
					try {
						JSONObject jsonObject = JSON.parseObject(json);
						int statusInt = jsonObject.getIntValue("code");
						if (statusInt == 0) {
							showToast2("评分成功");

							if ("1".equals(typeBack)) {
								startActivity(new Intent(context, MainActivity.class));
							} else {
								Intent data = new Intent();
								data.putExtra("data", "aaa");
								setResult(100, data);
								finish();
							}
						} else if (statusInt == 1051) {
							showToast2("行程未结束，暂不能评分！");
						} else if (statusInt == 1001) {
							DeviceTokenUtils.gettoken(context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 获取司机信息
	 */
	private void loadDriverInfo() {
		// Requested only when the order has a non-"0" driver_id, using that id as "userid".
		RequestParams params = new RequestParams();
		params.put("userid", driverId);
		HttpHelper.get("https://api.carpool.example/mobile/driver", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("获取信息失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
					JSONObject jsonObject = JSON.parseObject(new String(responseBody));
					int statusInt = jsonObject.getIntValue("code");
					if (statusInt == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						// A response with no "data" leaves the driver section as it was.
						if (data != null) {
							driverLayout.setVisibility(View.VISIBLE);
							String imgUrl = data.getString("member_avatar");
							driverNameText.setText(data.getString("member_nickname"));
							avatarView.setImageURI(imgUrl);
							// A missing "score" shows no stars; a non-numeric value throws, and
							// this handler has no try.
							driverRatingBar.setRating(data.getFloatValue("score"));
						}
					} else if (statusInt == 1001) {
						DeviceTokenUtils.gettoken(context);
					} else if (statusInt == 1005) {
						showToast2(jsonObject.getString("message"));
					} else if (statusInt == 404) {
						driverLayout.setVisibility(View.GONE);
					}
			}
		});
	}

	/**
	 * 获取订单详情
	 */
	private void loadOrderDetail() {
		// Every later step depends on this request: the driver lookup, the map, the route and the
		// police screen all use fields it fills.
		RequestParams params = new RequestParams();
		params.put("id", cddId);
		HttpHelper.get("https://api.carpool.example/mobile/info/cdd/index", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("获取代驾详情失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String json = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(json);
					int statusInt = jsonObject.getIntValue("code");
					if (statusInt == 0) {
						// A missing "data" object causes a NullPointerException on the next line,
						// which the outer catch swallows, leaving the screen empty.
						JSONObject info = jsonObject.getJSONObject("data");
						driverId = info.getString("driver_id");
						originLng = info.getString("olng");
						originLat = info.getString("olat");
						destLng = info.getString("dlng");
						destLat = info.getString("dlat");
						String timeStr = info.getString("create_time");
						if (!StringUtils.isEmpty(timeStr)) {
							try {
								// Drops the last three characters, so "12:30:45" shows as "12:30".
								// A string shorter than three characters throws and is caught
								// here.
								publishTimeText.setText(timeStr.substring(0, timeStr.length() - 3));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						cate = info.getString("cate");
						origin = info.getString("origin");
						destination = info.getString("destination");
						startText.setText(info.getString("origin"));
						endText.setText(info.getString("destination"));

						startTimeText.setText(info.getString("dptime"));

						if (!"0".equals(driverId)) {
							driverLayout.setVisibility(View.VISIBLE);
							visibleLayout.setVisibility(View.VISIBLE);
							// Message 1 is queued before message 2, so the driver request starts
							// before the route search. Both run only after this callback returns.
							handler.sendEmptyMessage(1);
						}
						// Sent for every successful detail, so the four coordinate fields above
						// must already be set when the handler reads them.
						handler.sendEmptyMessage(2);
					} else if (statusInt == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * MapView needs each activity lifecycle event forwarded to it, or map rendering and resources
	 * are not managed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	/**
	 * Returning false leaves marker clicks to the map's default handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Only driving queries are issued, so the bus, ride and walk callbacks stay empty.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	/**
	 * Called with the result of the query from searchRouteResult. It first hides the progress
	 * dialog shown there.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		hideProgress();
		// Clears the start and end markers from addMarkers too; the route overlay then draws the
		// route from the result's own start and target positions.
		aMap.clear();// 清理地图上的所有覆盖物
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					driveResult = result;
					final DrivePath drivePath = driveResult.getPaths().get(0);
					if (drivePath != null) {

						RouteOverlay drivingRouteOverlay = new RouteOverlay(context, aMap, drivePath,
								driveResult.getStartPos(), driveResult.getTargetPos(), null);
						drivingRouteOverlay.setNodeIconVisibility(false);// 设置节点marker是否显示
						drivingRouteOverlay.setIsColorfulline(true);// 是否用颜色展示交通拥堵情况
						// Removing before adding keeps a repeated draw from stacking duplicate
						// lines.
						drivingRouteOverlay.removeFromMap();
						drivingRouteOverlay.addToMap();
						drivingRouteOverlay.zoomToSpan();

						// Distance in metres becomes kilometres, and duration in seconds becomes
						// whole minutes by integer division. For example, 12345 m and 1530 s
						// display as 12.345 km and 25 minutes.
						float distance = drivePath.getDistance() / (float) 1000;
						long duration = drivePath.getDuration() / 60;
						routeText.setText("里程：" + distance + "km" + "    时间：约" + duration + "分钟");
					}
				} else if (result != null && result.getPaths() == null) {
					showToast2("对不起，没有搜索到相关数据！");
				}

			} else {
				showToast2("对不起，没有搜索到相关数据！");
			}
		} else {
			// A failed search shows the raw AMap error code as a number.
			showToast2(errorCode + "");
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

	}

	/**
	 * Created with no looper argument while the activity is constructed on the main thread, so
	 * messages run there and may touch views and the map.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 加载司机信息
					loadDriverInfo();
					break;
				case 2:
					// LatLonPoint takes latitude first. A null or non-numeric coordinate string
					// throws here, and nothing in this handler catches it.
					startPoint = new LatLonPoint(Double.parseDouble(originLat), Double.parseDouble(originLng));
					endPoint = new LatLonPoint(Double.parseDouble(destLat), Double.parseDouble(destLng));
					// initMap must come first: addMarkers needs aMap, and the search needs
					// routeSearch and its listener.
					initMap();
					addMarkers();
					// The mode is passed straight into DriveRouteQuery as its strategy.
					searchRouteResult(searchType, RouteSearch.DrivingDefault);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				if ("1".equals(typeBack)) {
					startActivity(new Intent(context, MainActivity.class));
				} else {
					finish();
				}
				break;
			case R.id.btn_publish: // 提交评价
				submitScore();
				break;
			case R.id.btn_phone:
				callAction = "1";
				// Request code 100 matches the @PermissionYes(100) and @PermissionNo(100) methods,
				// which callback(this) routes results to. The rationale dialog either resumes or
				// cancels the request.
				AndPermission.with(this)
						.requestCode(100)
						.permission(Manifest.permission.CALL_PHONE)
						.callback(this)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
								AlertDialog.newBuilder(CddDetailActivity.this)
										.setTitle("友好提醒")
										.setMessage("允许”拼车助手“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 如果用户继续：
												rationale.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 如果用户中断：
												rationale.cancel();
											}
										}).show();
							}
						}).start();
				break;
			case R.id.tv_baojin:
				// An empty destination means the order detail has not loaded yet, so a "loading"
				// toast is shown instead of opening the police screen.
				if (!StringUtils.isEmpty(destination)) {
					startActivity(new Intent(context, PoliceActivity.class)
							.putExtra("id", cddId)
							.putExtra("cate", cate)
							.putExtra("origin", origin)
							.putExtra("destination", destination)
					);
				} else {
					showToast2("正在加载");
				}
				break;
			case R.id.tv_jubao:
				// The same permission flow as the driver call, but callAction "0" makes
				// getTokenYes dial the fixed report number.
				callAction = "0";
				AndPermission.with(this)
						.requestCode(100)
						.permission(Manifest.permission.CALL_PHONE)
						.callback(this)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
								AlertDialog.newBuilder(CddDetailActivity.this)
										.setTitle("友好提醒")
										.setMessage("允许”拼车助手“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 如果用户继续：
												rationale.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 如果用户中断：
												rationale.cancel();
											}
										}).show();
							}
						}).start();
				break;
			// The server decides whether cancelling is allowed; a trip already started or finished
			// returns 1052 or 1053.
			case R.id.btn_backxc:
				cancelOrder();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button, so system back also opens MainActivity when typeBack is "1",
		// and the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("1".equals(typeBack)) {
				startActivity(new Intent(context, MainActivity.class));
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 拨打电话权限被拒绝
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> permissions) {
		// The settings dialog appears only when the permission has been permanently denied. A
		// plain denial does nothing.
		if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
			// 用默认的提示语。
			AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").
					setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}
	}

	/**
	 * 拨打电话权限已授予
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> permissions) {
		// Dispatches on the callAction set by whichever button started the request.
		if (callAction.equals("0")) {
			dialPhone("02000000000");
		} else if (callAction.equals("1")) {
			loadDriverPhone();
		}
	}

	/**
	 * Requires startPoint, endPoint and aMap. These markers stay only until onDriveRouteSearched
	 * clears the map.
	 */
	private void addMarkers() {
		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(startPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(endPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The AMap instance is fetched once and reused. A new RouteSearch with this activity as
		// listener is created on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		setMapListeners();
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * 设置监听器
	 */
	private void setMapListeners() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	private ProgressDialog progressDialog = null;// 搜索时进度条

	/**
	 * 显示进度条
	 */
	private void showProgress() {
		// One dialog is reused across searches and configured again before each show.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode) {
		// With no start point the search is skipped and the progress dialog never appears.
		if (startPoint == null) {
			showToast2("定位中，稍后再试...");
			return;
		}
		if (endPoint == null) {
			showToast2("终点未设置");
		}
		showProgress();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery  _driveRouteQuery =
					new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");
			routeSearch.calculateDriveRouteAsyn(_driveRouteQuery);
		}
	}
}
