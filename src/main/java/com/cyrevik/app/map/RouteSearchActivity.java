/*
 * Shows a map centred on the device location and draws routes from there to one fixed destination.
 * On first map setup with no latitude known, a one-shot location request runs; onLocationChanged
 * centres the camera, stores the coordinates and starts a bus search. The four route buttons call
 * searchRoute with 0 to 3 for drive, bus, walk and ride, each answered asynchronously in its
 * matching callback. Each callback dismisses the shared dialog and, on code 1000, clears the map,
 * draws the first path with the matching overlay and writes distance and time into routeContent.
 */
package com.cyrevik.app.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.overlay.BusRouteOverlay;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.overlay.RideRouteOverlay;
import com.cyrevik.app.overlay.WalkRouteOverlay;

public class RouteSearchActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener, RouteSearch.OnRouteSearchListener {
	private Context context;

	private MapView mapView;
	private AMap aMap;

	private TextView routeContent;

	/**
	 * Origin of every search; both stay 0 until a location result arrives, and initMap reads
	 * latitude 0 as not yet located.
	 */
	double latitude;
	double longitude;

	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private ProgressDialog progressDialog;
	Marker marker = null;

	/**
	 * 路线查询MODE：0-驾车，1-公交，2-步行，3-骑行
	 */
	private void searchRoute(int routeType) {
		// Each call reuses the one dialog and builds a new RouteSearch; a routeType outside 0 to 3
		// still shows the dialog but sends no query.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在规划路线，请稍后...");
		progressDialog.show();
		RouteSearch routeSearch = new RouteSearch(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(latitude,
				longitude), new LatLonPoint(34.374802, 108.939065));
		if (routeType == 0) {
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, 1, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);

		} else if (routeType == 1) {

			// Every bus search passes mode 3, the fixed city string "029" and 1 as the last
			// argument, whatever the located origin.
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
					3, "029", 1);
			routeSearch.calculateBusRouteAsyn(query);

		} else if (routeType == 2) {
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo);
			routeSearch.calculateWalkRouteAsyn(query);

		} else if (routeType == 3) {
			RouteSearch.RideRouteQuery rideRouteQuery = new RouteSearch.RideRouteQuery(
					fromAndTo);
			routeSearch.calculateRideRouteAsyn(rideRouteQuery);
		}
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * 绘制公交路线
	 */
	private void drawBusRoute(BusPath busPath, LatLonPoint startPoint,
			LatLonPoint endPoint) {
		BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap,
				busPath, startPoint, endPoint);
		// Clearing first leaves only the newest route, of any type, on screen; each draw method
		// follows the same clear, remove, add, zoom order.
		aMap.clear();
		busRouteOverlay.removeFromMap();
		busRouteOverlay.addToMap();
		busRouteOverlay.zoomToSpan();
		busRouteOverlay.setNodeIconVisibility(true);
	}

	/**
	 * 绘制行车路线
	 */
	private void drawDriveRoute(DrivePath drivePath, LatLonPoint startPoint,
			LatLonPoint endPoint) {
		RouteOverlay drivingRouteOverlay = new RouteOverlay(this, aMap,
				drivePath, startPoint, endPoint, null);
		drivingRouteOverlay.setNodeIconVisibility(true);
		drivingRouteOverlay.setIsColorfulline(true);
		aMap.clear();
		drivingRouteOverlay.removeFromMap();
		drivingRouteOverlay.addToMap();
		drivingRouteOverlay.zoomToSpan();
		drivingRouteOverlay.setRouteWidth(1f);
	}

	/**
	 * 绘制骑行路线
	 */
	private void drawRideRoute(RidePath ridePath, LatLonPoint startPoint,
			LatLonPoint endPoint) {
		RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, aMap,
				ridePath, startPoint, endPoint);
		aMap.clear();
		rideRouteOverlay.removeFromMap();
		rideRouteOverlay.addToMap();
		rideRouteOverlay.zoomToSpan();
	}

	/**
	 * 绘制步行路线信息
	 */
	private void drawWalkRoute(WalkPath walkPath, LatLonPoint startPoint,
			LatLonPoint endPoint) {
		WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap,
				walkPath, startPoint, endPoint);
		aMap.clear();
		walkRouteOverlay.removeFromMap();
		walkRouteOverlay.addToMap();
		walkRouteOverlay.zoomToSpan();
	}

	/**
	 * Runs only while aMap is unset. With latitude 0 it starts locating; otherwise it centres the
	 * camera at zoom 17 on the current latitude and the intent's longitude extra, without starting
	 * a search.
	 */
	private void initMap() {
		if (aMap == null) {

			aMap = mapView.getMap();

			if (latitude == 0) {
				startLocation();
			} else {
				Intent it = getIntent();

				longitude = it.getDoubleExtra("longitude",
						0);
				it.getStringExtra("address");

				final LatLng latng = new LatLng(latitude, longitude);

				aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						latng.latitude, latng.longitude)));
			}
		}
	}

	/**
	 * One-shot, high-accuracy location with address lookup and no cached result; the answer
	 * arrives in onLocationChanged and the client is released in onDestroy.
	 */
	private void startLocation() {
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		locationOption.setOnceLocation(true);
		locationOption.setNeedAddress(true);
		locationOption.setLocationCacheEnable(false);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		progressDialog.dismiss();
		// Here a non-null, non-empty path list is required before the first path is taken; any
		// failure only logs.
		if (errorCode == 1000 && result.getPaths() != null && !result.getPaths().isEmpty()) {
			BusPath busPath = result.getPaths().get(0);
			drawBusRoute(busPath, result.getStartPos(), result.getTargetPos());
			// Distances are divided by 1000 for the kilometres shown, while duration is a long, so
			// /60 truncates to whole minutes: 1799 seconds gives 29.
			float distance = busPath.getDistance() / 1000;
			long duration = busPath.getDuration() / 60;
			float walkDistance = busPath.getWalkDistance() / 1000;
			float busDistance = busPath.getBusDistance() / 1000;
			float cost = busPath.getCost();
			String walk = "\n步行距离/公里：" + walkDistance;
			String bus = "\n行车距离/公里：" + busDistance;
			String cost1 = "\n成本、费用：" + cost;
			routeContent.setText("\n距离/公里：" + distance + "\n时间/分：" + duration
					+ walk + bus + cost1);
		} else {
			Log.e(title, "onBusRouteSearched: 路线规划失败");
		}
	}

	@Override
	public void onClick(View v) {
		// Button ids map to the routeType codes listed on searchRoute.
		switch (v.getId()) {
		case R.id.route_driver:
			searchRoute(0);
			break;
		case R.id.route_bus:
			searchRoute(1);
			break;
		case R.id.route_walk:
			searchRoute(2);
			break;
		case R.id.route_ride:
			searchRoute(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_search);
		context = this;
		findViewById(R.id.route_bus).setOnClickListener(this);
		findViewById(R.id.route_driver).setOnClickListener(this);
		findViewById(R.id.route_walk).setOnClickListener(this);
		findViewById(R.id.route_ride).setOnClickListener(this);
		routeContent = (TextView) findViewById(R.id.route_content);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is destroyed and its reference dropped when the activity ends.
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
		mapView.onDestroy();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		progressDialog.dismiss();
		// On code 1000 the first path is drawn, and its strategy and traffic-light count are shown
		// with distance and minutes.
		if (errorCode == 1000) {
			DrivePath drivePath = result.getPaths().get(0);
			drawDriveRoute(drivePath, result.getStartPos(),
					result.getTargetPos());
			String strategy = "策略：" + drivePath.getStrategy();
			int totalTrafficlights = drivePath.getTotalTrafficlights();
			String trafficlights = "\n总的交通信号灯数/个：" + totalTrafficlights;
			float distance = drivePath.getDistance() / 1000;
			long duration = drivePath.getDuration() / 60;
			routeContent.setText(strategy + trafficlights + "\n距离/公里："
					+ distance + "\n时间/分：" + duration);
		} else {
			Log.e(title, "onDriveRouteSearched: 路线规划失败");
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// errorCode 0 marks a usable location. The coordinates must be stored before
			// searchRoute because the search reads them as its origin; each such result starts a
			// bus search.
			if (location.getErrorCode() == 0) {
				final LatLng latng = new LatLng(location.getLatitude(),
						location.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						latng.latitude, latng.longitude)));
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				searchRoute(1);
			} else {
				Log.e("AmapError", "location Error, ErrCode:"
						+ location.getErrorCode() + ", errInfo:"
						+ location.getErrorInfo());
			}
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
		progressDialog.dismiss();
		if (errorCode == 1000) {
			RidePath ridePath = result.getPaths().get(0);
			drawRideRoute(ridePath, result.getStartPos(), result.getTargetPos());
			float distance = ridePath.getDistance() / 1000;
			long duration = ridePath.getDuration() / 60;
			routeContent.setText("\n距离/公里：" + distance + "\n时间/分：" + duration);
		} else {
			Log.e(title, "onRideRouteSearched: 路线规划失败");
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		progressDialog.dismiss();
		// Walking and riding summaries show only distance and minutes, computed the same way as in
		// the other callbacks.
		if (errorCode == 1000) {
			WalkPath walkPath = result.getPaths().get(0);
			drawWalkRoute(walkPath, result.getStartPos(), result.getTargetPos());
			float distance = walkPath.getDistance() / 1000;
			long duration = walkPath.getDuration() / 60;
			routeContent.setText("\n距离/公里：" + distance + "\n时间/分：" + duration);
		} else {
			Log.e(title, "onWalkRouteSearched: 路线规划失败");
		}
	}

}
