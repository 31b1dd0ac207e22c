/*
 * Shows a map with start and end markers at two fixed points, asks AMap route search for a driving
 * route between them as soon as the activity is created, and draws the first returned path with a
 * time, distance and taxi-fare summary in the bottom panel. onCreate sets up the MapView, then
 * initViews gets the map, registers this activity as map and search listener, then the markers are
 * added and searchRouteResult(2, 0) sends the query. The answer comes back asynchronously in
 * onDriveRouteSearched, which dismisses the spinner, clears the map and builds a RouteOverlay. The
 * activity's lifecycle calls are passed on to the MapView.
 */
package com.cyrevik.app.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cyrevik.app.R;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;

public class DriveRouteActivity extends Activity implements
AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, 
RouteSearch.OnRouteSearchListener{

	private AMap aMap;
	private MapView mapView;
	private Context context;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private RelativeLayout bottomLayout,headerLayout;
	private TextView firstLine,secondLine;
	/**
	 * Fixed route endpoints in latitude, longitude order; both feed the markers and the search,
	 * and nothing in this class changes them.
	 */
	private LatLonPoint startPoint = new LatLonPoint(34.343147277832, 108.93962097168);
	private LatLonPoint endPoint = new LatLonPoint(34.374801635742, 108.93906402588);
	private final int driveMode = 2;
	private ProgressDialog progressDialog = null;// 搜索时进度条
	
	/**
	 * Converts each service-side LatLonPoint to a map-side LatLng through CoordinateUtils; these
	 * markers only last until onDriveRouteSearched clears the map.
	 */
	private void addMarkers(){
		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(startPoint))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.start)));
		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(endPoint))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.end)));
	}
	
	/**
	 * Needs mapView.onCreate to have run first, since the map is fetched from it here; the map
	 * must exist before bindListeners registers on it, and the search listener must be set before
	 * onCreate starts the query.
	 */
	private void initViews(){
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		bindListeners();
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		headerLayout = (RelativeLayout) findViewById(R.id.routemap_header);
		firstLine = (TextView) findViewById(R.id.firstline);
		secondLine = (TextView) findViewById(R.id.secondline);
		headerLayout.setVisibility(View.GONE);
	}
	
	private void bindListeners(){
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}
	
	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode) {
		// Only routeType 2 builds a query, a driving one with mode as its strategy; onCreate calls
		// it as (2, 0), and the answer arrives later in onDriveRouteSearched.
		if (startPoint != null) {
			if (endPoint == null) {
			}
			
			// The dialog is shown before the type check, and only hideProgress, from the result
			// callback or onDestroy, dismisses it.
			showProgress();
			final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					startPoint, endPoint);
			if (routeType == 2) {// 驾车路径规划
			
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
						null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
				routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
			} 
		}
	}
	
	/**
	 * Reuses one dialog across calls; being cancelable, the user can dismiss the spinner while the
	 * search itself keeps running.
	 */
	private void showProgress() {
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}

	private void hideProgress(){
		if (progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Returning null from both adapter methods leaves marker info windows to the map's default
	 * rendering.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		
	}

	/**
	 * Order matters: layout, then the MapView's own onCreate, then views and listeners, then
	 * markers, and only then the search, whose callback uses all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		context = getApplicationContext();
		mapView = (MapView) findViewById(R.id.route_map);
		mapView.onCreate(savedInstanceState);
		initViews();
		addMarkers();
		searchRouteResult(2, 0);
	}

	/**
	 * Detaching the listener keeps a search that finishes after destruction from reaching
	 * onDriveRouteSearched and this activity's views; the dialog is dismissed so its window isn't
	 * left open.
	 */
	@Override
	protected void onDestroy() {
		hideProgress();
		routeSearch.setRouteSearchListener(null);
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		hideProgress();
		// This also removes the start and end markers placed by addMarkers.
		aMap.clear();// 清理地图上的所有覆盖物
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					driveRouteResult = result;
					// Only the first returned path is drawn and summarised.
					final DrivePath drivePath = driveRouteResult.getPaths().get(0);
					if(drivePath == null) {
						return;
					}
					RouteOverlay drivingRouteOverlay = new RouteOverlay(
							context, aMap, drivePath,
							driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos(), null);
					drivingRouteOverlay.setNodeIconVisibility(false);
					drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
					bottomLayout.setVisibility(View.VISIBLE);
					// Distance (metres) and duration (seconds) are cut to whole numbers before
					// formatting, e.g. 1234.9 becomes 1234; the label shows time, then distance in
					// brackets.
					int dis = (int) drivePath.getDistance();
					int dur = (int) drivePath.getDuration();
					String des = CoordinateUtils.getFriendlyTime(dur)+"("+CoordinateUtils.getFriendlyLength(dis)+")";
					firstLine.setText(des);
					secondLine.setVisibility(View.VISIBLE);
					// The fare is truncated, not rounded: 23.8 shows as 23.
					int taxiCost = (int) driveRouteResult.getTaxiCost();
					secondLine.setText("打车约"+taxiCost+"元");
					bottomLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else if (result != null && result.getPaths() == null) {
				}
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}

	@Override
	public void onMapClick(LatLng latLng) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/**
	 * The MapView needs the activity lifecycle forwarded; pause, resume, save and destroy each
	 * pass it on after the super call.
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
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		
	}

}
