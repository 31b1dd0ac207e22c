/*
 * Shows the drive route between the origin and destination of a CallDriverBean passed in the
 * intent, lists nearby vehicles, and lets the user book a ride. onCreate forwards the saved state
 * to the MapView and runs initViews. initViews copies the coordinates, queues a searchWhat message
 * and starts the vehicle-list request. The handler then sets up the map, adds markers and requests
 * a drive route, and onDriveRouteSearched draws it and fills the distance and time text. Booking a
 * listed driver takes two chained requests: requestOrder publishes an order, then confirmOrder
 * addresses it to that driver and opens UserCallSpecialActivity. Each success handler copies a
 * non-empty ACCESS-TOKEN response header into AppConfig.accessToken before parsing the body.
 */
package com.cyrevik.app.carpool.call;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CarNewAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.bean.CallDriverBean;
import com.cyrevik.app.carpool.cvu.UserCallSpecialActivity;
import com.cyrevik.app.comments.MyWebViewActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.widget.MapScroViewContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class CallDriverActivity extends BaseActivity implements
		View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {
	/**
	 * Message code that the handler switches on. Because it is a final int with a constant
	 * initializer, it is a compile-time constant, which the case label needs.
	 */
	private final int searchWhat = 2;
	/**
	 * Set to this in onCreate before initViews runs, because the network callbacks, toasts and
	 * intents all use it.
	 */
	private Context context;
	private AMap map;
	private MapView mapView;
	/**
	 * Boxed copies of the bean's coordinates, filled in initViews. openCaocaoH5, openShenzhouH5,
	 * publishCvuOrder and loadVehicleList read these instead of the bean.
	 */
	private Double destLng;
	private RouteSearch routeSearch;
	private DriveRouteResult driveResult;
	private ProgressDialog progressDialog = null;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private TextView routeText;
	private CallDriverBean driverBean;
	private Double originLat;
	private Double originLng;
	private Double destLat;
	private RecyclerView recyclerView;
	/**
	 * The same list instance is handed to the adapter, so loadVehicleList clears and refills it in
	 * place rather than replacing it.
	 */
	protected List<JSONObject> vehicles = new ArrayList<>();
	private PageListScrollView scrollView;
	private MapScroViewContainer mapContainer;

	protected CarNewAdapter adapter;

	/**
	 * Stores the new adapter in the field as well as returning it, so both point at the same
	 * object.
	 */
	private CarNewAdapter createAdapter() {
		adapter = new CarNewAdapter(vehicles);
		return adapter;
	}

	/**
	 * 追加车辆列表
	 *
	 * @param data
	 */
	private void appendVehicles(JSONArray data) {
		// Adds each row in array order and then refreshes the adapter once. A null array would
		// throw here, so callers check it first.
		for (int i = 0; i < data.size(); i++) {
			JSONObject object = data.getJSONObject(i);
			vehicles.add(object);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 发布订单后向指定司机约单
	 * @param url
	 * @param userId
	 */
	private void requestOrder(String url, String userId) {
		// Origin and destination are taken straight from driverBean. Departure comes from
		// DateUtils2.getTenmlater(), and the contact name and phone come from the cached user
		// info.
		RequestParams params = new RequestParams();// 实例化RequestParams对象
		params.put("origin", driverBean.getOrigin());
		params.put("olng", driverBean.getOlng());
		params.put("olat", driverBean.getOlat());
		params.put("destination", driverBean.getDestination());
		params.put("dlng", driverBean.getDlng());
		params.put("dlat", driverBean.getDlat());
		params.put("departure", DateUtils2.getTenmlater());
		params.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
		params.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));
		params.put("oname", driverBean.getOname());
		params.put("dname", driverBean.getDname());
		params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showShort(context, "");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Header names are compared case-sensitively. If several ACCESS-TOKEN headers
				// arrive, the last non-empty value wins.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {

						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String data = new String(responseBody);
				com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
				int code = jsonObject.getIntValue("code");
				// On code 0 the server's order data drives the second step. Code 1001 refreshes
				// the device token instead, and any other code is dropped without feedback.
				if (code == 0) {
					com.alibaba.fastjson.JSONObject orderData = jsonObject.getJSONObject("data");
					String amount = orderData.getString("amount");
					String name = orderData.getString("name");
					String ordersn = orderData.getString("ordersn");
					String cates = orderData.getString("cates");
					String infoid = orderData.getString("infoid");
					// Saves the order number and info id under cvuorder and cvuinfoid before
					// confirming, so they are cached even if the confirm call later fails.
					UserInfoCache.getInstance(context).setUserInfo("cvuorder", ordersn);
					UserInfoCache.getInstance(context).setUserInfo("cvuinfoid", infoid);
					// Second step of booking: sends the new order number and the chosen driver's
					// user id to the destine endpoint.
					confirmOrder("https://api.carpool.example/mobile/info/cvu/destine", ordersn, userId, infoid);
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}
		});
	}

	/**
	 * Captures ordersn, userId and infoid in the anonymous handler, so they must stay unchanged;
	 * infoid is declared final for that reason.
	 */
	private void confirmOrder(String url, String ordersn, String userId, final String infoid) {
		RequestParams params = new RequestParams();// 实例化RequestParams对象
		params.put("ordersn", ordersn);
		params.put("userid", userId);
		params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showShort(context, "约单失败");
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
				String data = new String(responseBody);
				com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
				int code = jsonObject.getIntValue("code");
				if (code == 0) {
					// Opens the waiting screen with the order, the category "cvu", the info id,
					// type "1" and the original bean. The solo-ride path in publishCvuOrder passes
					// no type extra.
					startActivity(new Intent(context, UserCallSpecialActivity.class)
							.putExtra("order", ordersn)
							.putExtra("cate", "cvu")
							.putExtra("infoid", infoid)
							.putExtra("type", "1")
							.putExtra("callDriverBean", driverBean));
					ToastUtils.showShort(context, "约单成功，请耐心等待");
				} else if (code == 404) {
					showToast2(jsonObject.getString("message"));
				}
			}
		});
	}

	/**
	 * 打开曹操出行-新-h5
	 */
	private void openCaocaoH5() {
		// Sends the user's phone and fxid plus both coordinate pairs. The response's data field is
		// an H5 address that is opened in MyWebViewActivity.
		String url = "https://api.carpool.example/mobile/partner/caocao/indexh5";
		RequestParams params = new RequestParams();// 实例化RequestParams对象
		params.put("ext_user_phone", UserInfoCache.getInstance(context).getUserInfo("tel"));
		params.put("ext_user_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
		params.put("olng", originLng);
		params.put("olat", originLat);
		params.put("dlng", destLng);
		params.put("dlat", destLat);
		params.toString();
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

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
				String data = new String(responseBody);
				com.alibaba.fastjson.JSONObject jsonObject = null;
				// Parsing sits inside try, so a malformed body is only logged and no page opens.
				try {
					jsonObject = JSON.parseObject(data);
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						String h5url = jsonObject.getString("data");
						startActivity(new Intent(context, MyWebViewActivity.class).putExtra("url", h5url).putExtra("title", "曹操出行"));
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 神州打开h5
	 */
	private void openShenzhouH5() {
		// Unlike openCaocaoH5, this sends only the origin coordinates, with no destination.
		String url = "https://api.carpool.example/mobile/partner/shenzhou/indexh5";
		RequestParams params = new RequestParams();// 实例化RequestParams对象
		params.put("mobile", UserInfoCache.getInstance(context).getUserInfo("tel"));
		params.put("tpuid", UserInfoCache.getInstance(context).getUserInfo("fxid"));
		params.put("headerBg", "04c138");
		params.put("lng", originLng);
		params.put("lat", originLat);
		params.toString();
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("神州h5页面地址获取失败");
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
				String data = new String(responseBody);
				com.alibaba.fastjson.JSONObject jsonObject = null;
				try {
					jsonObject = JSON.parseObject(data);
					int code = jsonObject.getIntValue("code");
					// On code 0 the data string is the page address; code 1001 refreshes the
					// device token as elsewhere.
					if (code == 0) {
						String h5url = jsonObject.getString("data");
						startActivity(new Intent(context, MyWebViewActivity.class).putExtra("url", h5url).putExtra("title", "神州出行"));
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发布一人乘车订单
	 *
	 * @param departure 出发时间
	 */
	private void publishCvuOrder(String departure) {
		// Publishes a one-person order using the copied coordinate fields and the departure string
		// from onClick.
		String url = "https://api.carpool.example/mobile/info/cvu/publish";
		RequestParams params = new RequestParams();// 实例化RequestParams对象
		params.put("origin", driverBean.getOrigin());
		params.put("olng", originLng);
		params.put("olat", originLat);
		params.put("destination", driverBean.getDestination());
		params.put("dlng", destLng);
		params.put("dlat", destLat);
		params.put("departure", departure);
		params.put("contacts", UserInfoCache.getInstance(context).getUserInfo("username"));
		params.put("telephone", UserInfoCache.getInstance(context).getUserInfo("tel"));
		params.put("oname", driverBean.getOname());
		params.put("dname", driverBean.getDname());
		params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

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
				String data = new String(responseBody);
				com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
				int code = jsonObject.getIntValue("code");
				// Goes straight to UserCallSpecialActivity with no destine step, because no
				// specific driver is targeted. Unlike requestOrder, it does not cache cvuorder or
				// cvuinfoid.
				if (code == 0) {
					com.alibaba.fastjson.JSONObject orderData = jsonObject.getJSONObject("data");
					String amount = orderData.getString("amount");
					String name = orderData.getString("name");
					String ordersn = orderData.getString("ordersn");
					String cates = orderData.getString("cates");
					String infoid = orderData.getString("infoid");
					startActivity(new Intent(context, UserCallSpecialActivity.class).putExtra("order", ordersn).putExtra("cate", "cvu").putExtra("infoid", infoid).putExtra("callDriverBean", driverBean));
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calldriver);
		this.context = this;
		mapView = (MapView) findViewById(R.id.route_map);
		// The MapView must get onCreate with the saved state before initMap calls getMap. The
		// later lifecycle overrides forward pause, resume, save and destroy the same way.
		mapView.onCreate(savedInstanceState);
		initViews();
		// Must run after initViews, because the adapter it attaches the listener to is created
		// there.
		setItemListeners();// 设置点击事件
	}

	private void initViews() {
		// Precondition: the starting intent must carry a CallDriverBean extra; otherwise the
		// coordinate copies below throw.
		driverBean = (CallDriverBean) getIntent().getSerializableExtra("callDriverBean");

		routeText = (TextView) findViewById(R.id.route_content);
		scrollView = (PageListScrollView) findViewById(R.id.scrollView);
		mapContainer = (MapScroViewContainer) findViewById(R.id.map_container);
		mapContainer.setScrollView(scrollView);
		findViewById(R.id.btn_didi).setOnClickListener(this);
		findViewById(R.id.btn_caocao).setOnClickListener(this);
		findViewById(R.id.btn_shenzhou).setOnClickListener(this);
		findViewById(R.id.btn_yiren).setOnClickListener(this);
		originLng = driverBean.getOlng();
		originLat = driverBean.getOlat();
		destLat = driverBean.getDlat();
		destLng = driverBean.getDlng();
		// Queued on the main thread's message queue, so map setup and the route search run only
		// after onCreate has returned.
		handler.sendEmptyMessage(searchWhat);
		// Starts an asynchronous request whose callback uses the adapter, which is assigned a few
		// lines below.
		loadVehicleList();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setHasFixedSize(true);
		// Adds a vertical divider of 15 in the divider_color resource between rows.
		recyclerView.addItemDecoration(
				new com.luck.picture.lib.decoration.RecycleViewDivider(
						context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
		adapter = createAdapter();
		adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
		// Load-more starts enabled; loadVehicleList turns it off when a page returns fewer than 10
		// rows.
		adapter.setEnableLoadMore(true);
		recyclerView.setAdapter(adapter);
	}

	private void initMap() {
		// Fetches the map only once. The listeners and a new RouteSearch are set up on every call,
		// with this activity receiving route results.
		if (map == null) {
			map = mapView.getMap();
		}
		setMapListeners();
		routeSearch = new RouteSearch(CallDriverActivity.this);
		routeSearch.setRouteSearchListener(CallDriverActivity.this);
	}

	private void setMapListeners() {
		map.setOnMapClickListener(CallDriverActivity.this);
		map.setOnMarkerClickListener(CallDriverActivity.this);
		map.setOnInfoWindowClickListener(CallDriverActivity.this);
		map.setInfoWindowAdapter(CallDriverActivity.this);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Closes the spinner opened by searchRouteResult whatever the outcome. map.clear also
		// removes the start and end markers that addMarkers placed.
		dismissSearchDialog();
		map.clear();
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					driveResult = result;
					// Only the first returned path is drawn and measured.
					final DrivePath drivePath = driveResult.getPaths().get(0);
					if (drivePath == null) {
						return;
					}
					RouteOverlay drivingRouteOverlay = new RouteOverlay(
							context, map, drivePath, driveResult.getStartPos(),
							driveResult.getTargetPos(), null);
					drivingRouteOverlay.setNodeIconVisibility(false);
					drivingRouteOverlay.setIsColorfulline(true);
					// Removes any earlier drawing of this overlay before adding it, then zooms the
					// camera to fit the route.
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
					// AMap reports meters and seconds. The duration is integral, so /60 truncates:
					// 1799 seconds gives 29 minutes. 12500 meters shows as 12.5 km.
					float distance = drivePath.getDistance() / 1000;
					long duration = drivePath.getDuration() / 60;
					routeText.setText("里程：" + distance + "km    时间：约" + duration + "分钟");
				} else if (result != null && result.getPaths() == null) {
					showToast2("对不起，没有搜索到相关数据！");
				}
			} else {
				showToast2("对不起，没有搜索到相关数据！");
			}
		} else {
			// Any non-success search shows only the raw numeric error code.
			showToast2(errorCode + "");
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
	}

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
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case searchWhat:
					// Builds the route endpoints from the bean, whose latitude comes before
					// longitude as LatLonPoint expects. The map must exist before addMarkers and
					// the search run, so initMap is called first.
					startPoint = new LatLonPoint(driverBean.getOlat(), driverBean.getOlng());
					endPoint = new LatLonPoint(driverBean.getDlat(), driverBean.getDlng());
					initMap();
					addMarkers();
					// Route type 2 selects driving and mode 0 is passed as the drive strategy.
					searchRouteResult(2, 0);// 驾车路线，默认策略
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Only routeType 2 sends a query. The spinner shown here is closed in onDriveRouteSearched.
	 */
	public void searchRouteResult(int routeType, int mode) {
		// A missing start point stops the search with a toast.
		if (startPoint == null) {
			showToast2("定位中，稍后再试...");
			return;
		}
		if (endPoint == null) {
			showToast2("终点未设置");
		}
		showSearchDialog();
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		// 2：驾车路线
		if (routeType == 2) {
			// Drive query with the given strategy, no waypoints, no avoid areas and an empty
			// avoid-road string; the result arrives asynchronously in onDriveRouteSearched.
			RouteSearch.DriveRouteQuery mDriveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
					null, "");
			routeSearch.calculateDriveRouteAsyn(mDriveRouteQuery);
		}
	}

	/**
	 * Converts each LatLonPoint with CoordinateUtils and places a start icon and an end icon.
	 */
	private void addMarkers() {
		map.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(startPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
		map.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(endPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
	}

	private void showSearchDialog() {
		// Reuses one dialog instance across searches; it is cancelable, so the user can close it
		// before the result arrives.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}

	private void dismissSearchDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_didi:
				showToast2("暂未开通此功能，请耐心等待");
				break;
			case R.id.btn_caocao:
				openCaocaoH5();
				break;
			case R.id.btn_shenzhou:
				openShenzhouH5();
				break;
			case R.id.btn_yiren:
				// Publishing needs a bound phone, shown by a cached mobile_bind value of "1";
				// otherwise the user is sent to LoginBindActivity. The departure is the current
				// time formatted to the minute.
				if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
					Date date = new Date();
					String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
					publishCvuOrder(dateStr);
				} else {
					startActivity(new Intent(context, LoginBindActivity.class));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 设置item点击事件（向司机约单）
	 */
	private void setItemListeners() {
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// Checks are done in order: login first, then phone binding, and only then the
				// clicked child view.
				if (CommonUtils.checkLogin(context)) {
					if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
						switch (view.getId()) {
							// Only the row's tv_cvucall view starts a booking, using that row's
							// user_id.
							case R.id.tv_cvucall:
								try {
									// Rows are fastjson JSONObjects, the type the adapter was
									// built with. A bad cast or missing field is caught and
									// logged.
									JSONObject user = (JSONObject) adapter.getData().get(position);
									String user_id = user.getString("user_id");
									requestOrder("https://api.carpool.example/mobile/info/cvu/publish", user_id);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
						}
					} else {
						startActivity(new Intent(context, LoginBindActivity.class));
					}
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});
	}

	/**
	 * 获取推荐司机
	 */
	private void loadVehicleList() {
		// Always asks for page 1 with a page size of 10, centered on the origin coordinates.
		String url = "https://api.carpool.example/mobile/vehicle/lists";
		RequestParams params = new RequestParams();
		params.put("lng", originLng);
		params.put("lat", originLat);
		params.put("page", 1);
		params.put("pagesize", "10");
		params.toString();
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String data = new String(responseBody);

				com.alibaba.fastjson.JSONObject jsonObject;
				try {
					jsonObject = JSON.parseObject(data);
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						com.alibaba.fastjson.JSONObject jsono = jsonObject.getJSONObject("data");
						JSONArray array = jsono.getJSONArray("list");
						// A non-empty list replaces the current rows. Fewer than 10 rows, for
						// example 7, means there is no further page, so load-more is turned off;
						// exactly 10 leaves it on.
						if (array != null && array.size() != 0) {
							vehicles.clear();
							appendVehicles(array);
							// Passes the same list object the adapter already holds, so the
							// adapter redraws from the refilled contents.
							adapter.setNewData(vehicles);
							if (array.size() < 10) {
								adapter.setEnableLoadMore(false);
							}
						} else {
							// An empty or missing list clears the rows, and load-more is switched
							// off.
							vehicles.clear();
							adapter.setNewData(vehicles);
							if (array == null || array.size() < 10) {
								adapter.setEnableLoadMore(false);
							}
						}
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
