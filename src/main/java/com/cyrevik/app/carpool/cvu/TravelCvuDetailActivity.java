/*
 * Shows one carpool trip order named by the "id" extra: it fetches the order, picks a waiting,
 * payment or rating panel from its status, draws origin, destination and a driving route on an
 * AMap map, and fills in the driver's vehicle card. loadOrderInfo drives the rest: on success it
 * stores coordinates and the user id, then posts messages 2 and 3 to the handler, which run the
 * route search and then loadVehicleInfo in that order. Each HTTP success callback copies a
 * non-empty ACCESS-TOKEN header into AppConfig.accessToken. A broadcast receiver reloads the order
 * on a "Cvu-Pay" push.
 */
package com.cyrevik.app.carpool.cvu;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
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
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.apache.http.Header;

public class TravelCvuDetailActivity extends BaseActivity implements View.OnClickListener,RouteSearch.OnRouteSearchListener{
	private TextView startText,endText,startTimeText,nickText,vintageText,platesText,moneyText,contactText,routeContentText;
	private CircleImageView headerImageCircle;
	private SimpleDraweeView headerImage;
	private ImageView backButton;
	private LinearLayout waitLayout,commentLayout;
	private RelativeLayout payLayout,vehicleLayout;
	private RatingBar driverRating, scoreRating;
	private EditText contentEdit;
	protected Activity activity;
	/**
	 * Order state shared by the callbacks: infoId keys every request, userId and mobile come from
	 * the order and vehicle replies, orderSn and orderPrice (in hundredths, see the division by
	 * 100) feed the pay screen, and callTarget picks the number dialed after the phone permission
	 * is granted.
	 */
	private String infoId,userId,mobile,orderSn,orderPrice,notificationId,callTarget;
	  /**
	   * Registered in initViews and unregistered in onDestroy; both must run once per instance or
	   * unregisterReceiver throws.
	   */
	  private CVUPayMessageReceiver payReceiver; 
	private AMap aMap;
	private MapView mapView;
	//路线规划
	private DriveRouteResult driveRouteResult;
	private RouteSearch routeSearch;
	private LatLonPoint startPoint, endPoint;
	/**
	 * Coordinates arrive as strings from the order reply and are parsed only in the handler;
	 * typeBack "1" makes every exit path start MainActivity instead of finishing.
	 */
	private String originLng,originLat,destLng,destLat,typeBack;
	/**
	 * Message code the handler treats as "plan the route"; loadOrderInfo sends it before message 3
	 * so the route search starts before the vehicle request.
	 */
	private final int searchWhat = 2;
	
	/**
	 * Must run after onCreate has read notificationId and set the content view, since it clears
	 * the notification and looks up views.
	 */
	private void initViews() {	
		typeBack = getIntent().getStringExtra("typeback");
		if (!StringUtils.isEmpty(notificationId)) {
			// Integer.valueOf throws NumberFormatException for a non-numeric id, and nothing here
			// catches it.
			JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
		}
		//动态注册广播
		payReceiver = new CVUPayMessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts; for normal ones it has no effect.
		filter.setPriority(1000);
		// 指定BroadcastReceiver要监听的Action
		filter.addAction("com.cyrevik.app.CVUPAYMESSAGERECEIVED_ACTION");
		// 注册BroadcastReceiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
			// limits delivery to this app's own broadcasts.
			registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// On older releases the permission argument means only senders holding that permission
			// can reach the receiver.
			registerReceiver(payReceiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		headerImageCircle = (CircleImageView) findViewById(R.id.iv_avatar);
		contactText = (TextView) findViewById(R.id.tv_name);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		routeContentText = (TextView) findViewById(R.id.route_content);
		
		startText = (TextView) findViewById(R.id.tv_start);
		endText = (TextView) findViewById(R.id.tv_end);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
		driverRating = (RatingBar) findViewById(R.id.ratingbar_Small);
		nickText = (TextView) findViewById(R.id.tv_nick);
		vintageText = (TextView) findViewById(R.id.tv_vintage);
		platesText = (TextView) findViewById(R.id.tv_plates);
		moneyText = (TextView) findViewById(R.id.tv_money);
		scoreRating = (RatingBar) findViewById(R.id.ratingbar_pinfen);
		contentEdit = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		findViewById(R.id.btn_pinlun).setOnClickListener(this);
		payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
		vehicleLayout = (RelativeLayout) findViewById(R.id.rl_vehicle);
		waitLayout = (LinearLayout) findViewById(R.id.ll_xinchen);
		commentLayout = (LinearLayout) findViewById(R.id.ll_pinglun);
		findViewById(R.id.btn_backxc).setOnClickListener(this);
		findViewById(R.id.btn_phone).setOnClickListener(this);
		findViewById(R.id.tv_jubao).setOnClickListener(this);
	}
	
	/**
	 * Fetches the order by infoId and is the only place that posts the handler messages, so the
	 * map and vehicle card appear only after a code-0 reply; it runs again on each "Cvu-Pay"
	 * broadcast.
	 */
	private void loadOrderInfo(){
		RequestParams params = new RequestParams();
		params.put("id", infoId);
		HttpHelper.get("https://cabs.carpool.example/mobile/info/cvu/index", params,  new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				showToast2("获取车找人信息失败");
			}
			@Override
			public void onSuccess(int statusCode, Header[] connHeader, byte[] responseBody) {
		        // The server may rotate the token on any reply, so it is copied into the shared
		        // config before the body is checked.
		        for (Header header : connHeader) {
		            if (header.getName().equals("ACCESS-TOKEN")
		                    && !StringUtils.isEmpty(header.getValue())) {
		            	AppConfig.accessToken = header.getValue();
		            }
		        }
				String res = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(res);
					int code = jsonObject.getIntValue("code");
					if(code==0){
						JSONObject data = jsonObject.getJSONObject("data");
						orderSn = data.getString("ordersn");
						orderPrice = data.getString("orderprice");
						String orderSt = data.getString("orderst");
						// Status "0" with a non-zero price shows the pay panel, "1" with a
						// non-zero price shows rating, anything else (including a price of "0")
						// shows the waiting panel.
						if("0".equals(orderSt) && !"0".equals(orderPrice)){
							waitLayout.setVisibility(View.GONE);
							payLayout.setVisibility(View.VISIBLE);
							commentLayout.setVisibility(View.GONE);
							// The price is in hundredths: "1550" divided by "100" to 2 places
							// displays " ¥15.50".
							moneyText.setText(" ¥"+BigDecimalUtils.div(orderPrice, "100", 2));
						}else if("1".equals(orderSt) && !"0".equals(orderPrice)){
							waitLayout.setVisibility(View.GONE);
							payLayout.setVisibility(View.GONE);
							commentLayout.setVisibility(View.VISIBLE);
						}else{
							waitLayout.setVisibility(View.VISIBLE);
							payLayout.setVisibility(View.GONE);
							commentLayout.setVisibility(View.GONE);
						}
						originLng = data.getString("olng");
						originLat = data.getString("olat");
						userId = data.getString("user_id");
						destLng = data.getString("dlng");
						destLat = data.getString("dlat");
						startText.setText(data.getString("origin"));
						endText.setText(data.getString("destination"));
						startTimeText.setText(DateUtils2.getTime(data.getString("departure")));
						contactText.setText(data.getString("contacts"));
						AppConfig.imageLoader.displayImage(data.getString("avatar"), headerImageCircle);
						// The handler queues these in order, so the route search starts before
						// loadVehicleInfo; the coordinates above must be set first.
						handler.sendEmptyMessage(searchWhat);
						handler.sendEmptyMessage(3);
					}else if(code==1001){
						// 1001 triggers a token refresh; other non-zero codes are ignored without
						// a message.
						DeviceTokenUtils.gettoken(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts the cancel request for infoId to the given URL; the reply decides whether the screen
	 * closes.
	 */
	private void cancelOrder(String url) {
		RequestParams params = new RequestParams();
		params.put("id", infoId);
		// Unlike the other requests, this parse has no try block, so a body that is not JSON
		// throws out of the callback.
		HttpHelper.post(url, params,  new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				showToast2("取消订单失败");
			}
			@Override
			public void onSuccess(int statusCode, Header[] connHeader, byte[] responseBody) {
		        for (Header header : connHeader) {
		            if (header.getName().equals("ACCESS-TOKEN")
		                    && !StringUtils.isEmpty(header.getValue())) {
		            	AppConfig.accessToken = header.getValue();
		            }
		        }
				String res = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(res);
				int code = jsonObject.getIntValue("code");
				if(code==0){
					// Opened from a push (typeBack "1") it goes to MainActivity without finishing;
					// otherwise result code 100 with extra "data" tells the caller the order was
					// cancelled.
					if("1".equals(typeBack)){
						Intent i = new Intent(activity, MainActivity.class);
						startActivity(i);
					}else{
						Intent intent = new Intent();
						intent.putExtra("data", "aaa");
						setResult(100, intent);
						TravelCvuDetailActivity.this.finish();
					}
					
					showToast2("取消订单成功");
				}else if(code == 1052){
					showToast2("行程已开始，不能取消!");
				}else if(code==1001){
					DeviceTokenUtils.gettoken(activity);
				}
			}
		});
	}
	
	/**
	 * Loads the driver's vehicle for userId, which loadOrderInfo must have set; a network failure
	 * leaves the card as it was, with no message.
	 */
	private void loadVehicleInfo(){
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		HttpHelper.get("https://cabs.carpool.example/mobile/vehicle", params,  new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] connHeader, byte[] responseBody) {
		        for (Header header : connHeader) {
		            if (header.getName().equals("ACCESS-TOKEN")
		                    && !StringUtils.isEmpty(header.getValue())) {
		            	AppConfig.accessToken = header.getValue();
		            }
		        }
				String res = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(res);
					int code = jsonObject.getIntValue("code");
					if(code==0){
						vehicleLayout.setVisibility(View.VISIBLE);
						JSONObject vehicle = jsonObject.getJSONObject("data");
						// Saved for dialPhone when the phone button's permission is granted; until
						// this reply arrives it stays null.
						mobile = vehicle.getString("mobile");
						// A missing score shows no stars. A non-numeric one throws, and the catch
						// below then leaves the plate, vintage, avatar and name unset.
						driverRating.setRating(vehicle.getFloatValue("score"));
						platesText.setText("车牌号 ： "+vehicle.getString("plates"));
						vintageText.setText(vehicle.getString("vintage"));
						headerImage.setImageURI(vehicle.getString("member_avatar"));
						nickText.setText(vehicle.getString("name"));
						
					}else if(code == 1004){
						showToast2(jsonObject.getString("message"));
					}else if(code == 404){
						vehicleLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so the CALL_PHONE grant is not
	 * what places the call.
	 */
	private void dialPhone(String phoneNumber){
		Intent phoneIntent = new Intent("android.intent.action.DIAL");
		Uri data = Uri.parse("tel:" + phoneNumber);
		// NEW_TASK lets the dialer open as its own task.
		phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		phoneIntent.setData(data);
		startActivity(phoneIntent);
	}
	
	 /**
     * 在地图上添加marker
     */
    private void addMarkers() {
        // 起点终点的经纬度
        aMap.addMarker(new MarkerOptions()
                .position(CoordinateUtils.convertToLatLng(startPoint))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.start)));
       
        // aMap.clear() in onDriveRouteSearched removes these markers too once a drive result
        // arrives.
        aMap.addMarker(new MarkerOptions()
        .position(CoordinateUtils.convertToLatLng(endPoint))
        .icon(BitmapDescriptorFactory
                .fromResource(R.drawable.end)));
    }
    
    /**
     * 初始化
     */
    private void initRouteSearch() {
    	// 获取地图对象
    	if (aMap == null) {
    	// The map is fetched once and reused; initRouteSearch runs again on every order reload.
    	aMap = mapView.getMap();
    	}
      // A new RouteSearch is built each time, with this activity as listener, so drive results
      // come back through onDriveRouteSearched.
      routeSearch = new RouteSearch(this);
     
      routeSearch.setRouteSearchListener(this);

    }
    
	/**
	 * One dialog is reused across searches; onDriveRouteSearched dismisses it.
	 */
	private ProgressDialog progressDialog = null;// 搜索时进度条
	 private void showProgressDialog() {
	        if (progressDialog == null)
	            progressDialog = new ProgressDialog(this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setIndeterminate(false);
	        // Cancelable, so the user can close it before the route result returns.
	        progressDialog.setCancelable(true);
	        progressDialog.setMessage("正在搜索");
	        progressDialog.show();
	    }
	    
	 /**
	     * 销毁进度条
	     */
	    private void dismissProgressDialog() {
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	        }
	    }
	    
	/**
	 * Sends the star rating as a float (e.g. 4.5) plus the comment text only when it is not empty.
	 */
	private void submitScore(){
		RequestParams params = new RequestParams();
		params.put("id", infoId);
		params.put("score", scoreRating.getRating());
		if(!StringUtils.isEmpty(contentEdit.getText().toString()))
			params.put("it_content",contentEdit.getText().toString());
		params.toString();
		HttpHelper.post("https://cabs.carpool.example/mobile/info/cvu/score", params,  new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				showToast2("行程打分失败");
			}
			@Override
			public void onSuccess(int statusCode, Header[] connHeader, byte[] responseBody) {
		        for (Header header : connHeader) {
		            if (header.getName().equals("ACCESS-TOKEN")
		                    && !StringUtils.isEmpty(header.getValue())) {
		            	AppConfig.accessToken = header.getValue();
		            }
		        }
				String res = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(res);
					int code = jsonObject.getIntValue("code");
					// On success it leaves the screen the same way as the back button, then
					// toasts.
					if(code==0){
						if("1".equals(typeBack)){
							Intent i = new Intent(activity, MainActivity.class);
							startActivity(i);
						}else{
							TravelCvuDetailActivity.this.finish();
						}
						showToast2("评分成功");
					}else if(code == 1051){
						showToast2("行程未结束，暂不能评分！");
					}else if(code==1001){
						DeviceTokenUtils.gettoken(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 公交路线搜索返回结果回调函数
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}
	
	@Override
	public void onClick(View v) {
		// Back, pay, phone, report, cancel and rate buttons all land here, keyed by view id.
		switch (v.getId()) {
		case R.id.iv_back:
			// Opened from a push (typeBack "1") it goes to MainActivity, otherwise it just closes
			// this screen.
			if("1".equals(typeBack)){
				Intent i = new Intent(activity, MainActivity.class);
				startActivity(i);
			}else{
				TravelCvuDetailActivity.this.finish();
			}
			break;
		case R.id.btn_publish://订单支付
			Intent intent = new Intent();
			intent.setClass(activity, PayCarMesgActivity.class);
			// Converts hundredths to the display amount (e.g. "1550" becomes 15.50) and passes
			// typeBack on so the pay screen can exit the same way; this screen finishes right
			// after.
			intent.putExtra("money", BigDecimalUtils.div(orderPrice, "100", 2));
			intent.putExtra("order", orderSn);
			intent.putExtra("type", "cvutravel");
			intent.putExtra("infoid", infoId);
			intent.putExtra("ordername", "行程费用");
			intent.putExtra("typeback", typeBack);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_phone:
			// "0" makes getTokenYes dial the driver's mobile; the report button below sets "1" for
			// the fixed number.
			callTarget = "0";
			 // Request code 100 and callback(this) route the outcome to the methods annotated
			 // @PermissionYes(100) and @PermissionNo(100).
			 AndPermission.with(this).requestCode(100)
	           .permission(Manifest.permission.CALL_PHONE)
	           .callback(this)
	           .rationale(new RationaleListener() {
	               @Override
	               public void showRequestPermissionRationale(final int requestCode,
	                       final Rationale rationale) {
	            	   AlertDialog.newBuilder(TravelCvuDetailActivity.this)
	                  .setTitle("友好提醒")
	                  .setMessage("允许”顺路出行“在你使用该应用时拨打电话吗？")
	                  .setPositiveButton("好", new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface dialog, int which) {
	                          // resume continues the system permission prompt; cancel in the other
	                          // button ends it as a denial.
	                          rationale.resume();
	                      }
	                  })
	                  .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface dialog, int which) {
	                    	  rationale.cancel();
	                      }
	                  }).show();
	               }
	           })
	           .start();
			break;
		case R.id.tv_jubao :
			callTarget = "1";
			// Same request as the phone button; only callTarget differs, so the same code-100
			// handlers pick the number.
			AndPermission.with(this).requestCode(100)
	           .permission(Manifest.permission.CALL_PHONE)
	           .callback(this)
	           .rationale(new RationaleListener() {
	               @Override
	               public void showRequestPermissionRationale(final int requestCode,
	                       final Rationale rationale) {
	            	   AlertDialog.newBuilder(TravelCvuDetailActivity.this)
	                  .setTitle("友好提醒")
	                  .setMessage("允许”顺路出行“在你使用该应用时拨打电话吗？")
	                  .setPositiveButton("好", new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface dialog, int which) {
	                          rationale.resume();
	                      }
	                  })
	                  .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface dialog, int which) {
	                    	  rationale.cancel();
	                      }
	                  }).show();
	               }
	           })
	           .start();
			break;
		case R.id.btn_backxc://取消行程
			// The order only closes when the server replies with code 0; code 1052 means the trip
			// has already started.
			cancelOrder("https://cabs.carpool.example/mobile/info/cvu/cancel");
			break;
		case R.id.btn_pinlun://行程评分
			submitScore();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traveldetail);
		// activity must be set before any request callback, since they build intents and refresh
		// tokens with it.
		activity = this;
		mapView = (MapView) findViewById(R.id.route_map);
		// MapView needs each lifecycle call forwarded; onCreate here pairs with onResume, onPause,
		// onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);
		// The notification id extra is spelled "notifactionId"; the broadcast receiver reads the
		// same key.
		infoId = getIntent().getStringExtra("id");
		notificationId = getIntent().getStringExtra("notifactionId");
		initViews();
		loadOrderInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Pairs with registerReceiver in initViews.
		unregisterReceiver(payReceiver);
	}

	/**
	 * 驾车结果回调函数
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		dismissProgressDialog();// 隐藏对话框
		// Clearing first removes markers and any earlier route before the new one is drawn.
		aMap.clear();// 清理地图上的所有覆盖物
		// 1000 is the AMap search success code; any other code is shown to the user as a bare
		// number.
		if (errorCode == 1000) {
		    if (result != null && result.getPaths() != null) {
		    	// An empty path list leaves the map cleared with no message.
		    	if (result.getPaths().size() > 0) {
			    	driveRouteResult = result;
			    	// Only the first path is drawn and measured.
			    	DrivePath drivePath = driveRouteResult.getPaths().get(0);
			        if(drivePath == null) {
			    		return;
			    	}
			        RouteOverlay drivingRouteOverlay = new RouteOverlay(
			    			activity, aMap, drivePath,
			    			driveRouteResult.getStartPos(),
			    			driveRouteResult.getTargetPos(), null);
			    	drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
			    	drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
			    	drivingRouteOverlay.removeFromMap();
			    	drivingRouteOverlay.addToMap();
			    	drivingRouteOverlay.zoomToSpan();
			    	// Distance is in meters and float division keeps the fraction: 12345 m shows
			    	// 12.345 km.
			    	float T = drivePath.getDistance()/1000;
					// Duration in seconds uses integer division, so 1559 s shows about 25 minutes.
					long time = drivePath.getDuration()/60;
					routeContentText.setText("里程："+T+"km    时间：约"+time+"分钟");
		    	}else if (result != null && result.getPaths() == null) {
		    		showToast2("对不起，没有搜索到相关数据！");
		    	}
		    	
		    } else {
		    	showToast2("对不起，没有搜索到相关数据！");
		    }
		} else {
			showToast2(errorCode+"");
		}
	}
	
	/**
	 * 如果键盘上物理按键被按下，触发此事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same exit rule as the back button and returns true so
		// the default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("1".equals(typeBack)){
				Intent i = new Intent(activity, MainActivity.class);
				startActivity(i);
			}else{
				TravelCvuDetailActivity.this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	/**
	 * 骑行路线搜索返回结果回调函数
	 */
	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 步行路线搜索返回结果回调函数
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

	}
	
	 /**
     * 开始搜索路径规划方案
     * @param routeType 2 表示驾车
     * @param mode  驾车模式
     */
    public void searchRouteResult(int routeType, int mode) {
        // A null start point returns before the dialog is shown, so no search starts.
        if (startPoint == null) {
        	showToast2("定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
        	showToast2("终点未设置");
        }
        showProgressDialog();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // Only routeType 2 (driving) starts a query; the handler always passes 2 with mode 0.
        if (routeType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // Asynchronous: the result arrives later in onDriveRouteSearched, through the listener
            // set in initRouteSearch.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } 
    }
    
    
    /**
     * 接收推送广播
     *
     */
    public class CVUPayMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
        	// Reading the extras overwrites notificationId and typeBack, so later exits follow the
        	// push's typeBack.
        	if ("com.cyrevik.app.CVUPAYMESSAGERECEIVED_ACTION".equals(intent.getAction())){
	        	String msg_type = intent.getStringExtra("channel");
	        	String extras =intent.getStringExtra("extras");
	        	notificationId = intent.getStringExtra("notifactionId");
	        	typeBack = intent.getStringExtra("typeback");
	             	try {
	             		if(!StringUtils.isEmpty(notificationId))
	             			JPushInterface.clearNotificationById(activity, Integer.valueOf(notificationId));
	                     	// A missing channel or bad extras JSON throws inside the try and is
	                     	// only logged.
	                     	JSONObject object = JSON.parseObject(extras);
	                 		if(msg_type.equals("Cvu-Pay")){
	                 			// Replaces the current order id and reloads, which again posts the
	                 			// route and vehicle messages.
	                 			infoId = object.getString("info_id");
	                 			showToast2("Cvu-Pay======"+infoId+"=====");
	                 			loadOrderInfo();
	                 		}
	                     } catch (Exception e) {
	                         e.printStackTrace();
	                     }
        	}
        }
    }
    /**
     * Called when the code-100 request is denied; the settings dialog appears only if the user
     * chose "never ask again", otherwise nothing happens.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
	   	  if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
	   		  AndPermission.defaultSettingDialog(this, 100)
	                   .setTitle("权限申请失败")
	                   .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
	                   .setPositiveButton("好，去设置")
	                   .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
	                       @Override
	                       public void onClick(DialogInterface dialog, int which) {
	                           dialog.dismiss();
	                       }
	                   })
	                   .show();
	      }
    }
    
    /**
     * Runs after the code-100 grant; callTarget "1" (report) dials the fixed number, anything else
     * dials the driver's mobile from the vehicle reply.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> grantedPermissions) {
    	if("1".equals(callTarget))
    		dialPhone("02900000000");
		else
			dialPhone(mobile);
    }
    // 2：规划路线；3：加载车辆信息
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case searchWhat:
				// Double.parseDouble needs the order's coordinate strings to be numeric;
				// LatLonPoint takes latitude first.
				startPoint =new LatLonPoint(Double.parseDouble(originLat),Double.parseDouble(originLng));
				endPoint =new LatLonPoint(Double.parseDouble(destLat),Double.parseDouble(destLng));
				// Must run before searchRouteResult so routeSearch exists and its listener is set.
				initRouteSearch();
				addMarkers();
				searchRouteResult(2, 0);
				break;
			case 3:
				loadVehicleInfo();
				break;
			}
		}
	};
}
