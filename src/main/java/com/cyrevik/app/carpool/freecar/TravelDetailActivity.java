/*
 * Shows one carpool trip, identified by the "id" intent extra, and lets the passenger pay for it,
 * rate it or cancel it. loadDriverInfo fetches the trip, picks which panel is visible, and then
 * queues three handler messages, which draw the driving route on an AMap map, load the driver's
 * vehicle card and ask the server for an extra deduction. loadCarpoolFee runs alongside it, and
 * the fields carpoolFee, couponAmount, orderPrice and payableFee decide what price the pay button
 * passes on. Money strings go through BigDecimalUtils.div with 100 and scale 2 before they are
 * shown. A broadcast receiver reloads the page when a payment push names another trip.
 */
package com.cyrevik.app.carpool.freecar;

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
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.acutill.PoliceActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.apache.http.Header;

public class TravelDetailActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

	private TextView nickText,vintageText,platesText, moneyText;
	private RatingBar smallRatingBar;
	private TextView routeContentText;	
	
	private RelativeLayout payLayout,vehicleLayout;
	private LinearLayout xinchenLayout, commentLayout;
	private RatingBar scoreRatingBar;
	private EditText contentEdit;
	/**
	 * Registered in initViews and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private EdcPayMessageReceiver receiver;
	/**
	 * Chooses the number getTokenYes dials: "0" uses the driver's mobile from loadCarpoolInfo and
	 * "1" uses the fixed number. It must be set before the permission request starts.
	 */
	private String callType;
	
	/**
	 * Set only by applyCouponDiscount or applyDeductFee. While it is empty, the pay button sends
	 * orderPrice instead.
	 */
	private String payableFee;	
	private TextView couponText,afterCouponText, nameText;
	private LinearLayout couponLayout;
	private String repeatFlag;
	private String deductFee;
	
	/**
	 * When this is "1", back, cancel and rating open MainActivity rather than finishing. The
	 * broadcast receiver can overwrite it.
	 */
	private String typeBack;
	private ImageView backButton;

	private String cate;
	private String origin;
	private String destination;
	
	private CircleImageView avatarImage;
	
	protected Activity activity;
	private String infoId,userId,mobile;
	
	private String orderSn,orderPrice;
	private String notificationId;
	
	private AMap aMap;
	private MapView mapView;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private String originLat, originLng;
	private String destLat, destLng;
	private TextView startText, endText,startTimeText;
	private SimpleDraweeView headerImage;	
    /**
     * Serves both as the handler's message code for drawing the route and as the routeType that
     * searchRouteResult checks.
     */
    private final int driveRouteType=2;
	/**
	 * Created on first use by showProgressDialog and then reused.
	 */
	private ProgressDialog progressDialog = null;
      
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traveldetail);
        activity=this;
        mapView = (MapView) findViewById(R.id.route_map);
        // AMap's MapView needs this call with the saved bundle. onResume, onPause,
        // onSaveInstanceState and onDestroy forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        infoId=getIntent().getStringExtra("id");
        // Read before initViews, because initViews uses notificationId to clear the matching push
        // notification.
        notificationId=getIntent().getStringExtra("notifactionId");
		initViews();
		// Both requests run at once. Either one can finish first, because each calls
		// applyCouponDiscount and the discount only applies once both values are known.
		loadDriverInfo();
		loadCarpoolFee();
	}
    
    private void initViews(){
    	
    	typeBack = getIntent().getStringExtra("typeback");
		// Integer.valueOf needs a numeric id here, or it throws.
		if(!StringUtils.isEmpty(notificationId)){
			JPushInterface.clearNotificationById(TravelDetailActivity.this, Integer.valueOf(notificationId));	
		}
    	
    	receiver = new EdcPayMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.cyrevik.app.EDCPAYMESSAGERECEIVED_ACTION");
		// On Android 13 and later the receiver is flagged not exported. Older versions register it
		// with a permission, so only senders that hold that permission can deliver the action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
    	
    	avatarImage = (CircleImageView)findViewById(R.id.iv_avatar);
        nameText = (TextView)findViewById(R.id.tv_name);
    	backButton = (ImageView)findViewById(R.id.iv_back);
    	backButton.setOnClickListener(this);	
    	routeContentText = (TextView)findViewById(R.id.route_content);
    	startText	=	(TextView) findViewById(R.id.tv_start);
    	endText		=	(TextView) findViewById(R.id.tv_end);
    	startTimeText  	=	(TextView) findViewById(R.id.tv_start_time);
    	headerImage	=	(SimpleDraweeView) findViewById(R.id.iv_header);
    	smallRatingBar		=	(RatingBar) findViewById(R.id.ratingbar_Small);
    	nickText	=	(TextView) findViewById(R.id.tv_nick);
    	vintageText	    =	(TextView) findViewById(R.id.tv_vintage);
    	platesText  	=	(TextView) findViewById(R.id.tv_plates);	
    	
    	moneyText  	=	(TextView) findViewById(R.id.tv_money);
    	scoreRatingBar	=	(RatingBar) findViewById(R.id.ratingbar_pinfen);
    	contentEdit  	=	(EditText) findViewById(R.id.et_content);
    	
    	findViewById(R.id.btn_publish).setOnClickListener(this);
		findViewById(R.id.btn_pinlun).setOnClickListener(this);		
    	
    	payLayout	=	(RelativeLayout) findViewById(R.id.rl_pay);
    	vehicleLayout	=	(RelativeLayout) findViewById(R.id.rl_vehicle);
    	xinchenLayout	=	(LinearLayout) findViewById(R.id.ll_xinchen);
    	commentLayout	=	(LinearLayout) findViewById(R.id.ll_pinglun);
    	
    	findViewById(R.id.btn_backxc).setOnClickListener(this);
		findViewById(R.id.btn_phone).setOnClickListener(this);
		findViewById(R.id.tv_jubao).setOnClickListener(this);
		findViewById(R.id.tv_baojin).setOnClickListener(this);
		
		couponText	=   (TextView)findViewById(R.id.tv_coupon);
		afterCouponText	=   (TextView)findViewById(R.id.tv_afcoupon);
		couponLayout	=	(LinearLayout) findViewById(R.id.ll_coupon);
	
    }
    
	/**
	 * Loads the trip by infoId and fills the route text and contact details. On success it starts
	 * the route drawing, the vehicle load and the deduction request. The pay button, cancel,
	 * police report and rating all rely on the fields it sets.
	 */
	private void loadDriverInfo() {
		RequestParams params = new RequestParams();
		params.put("id",infoId);
		HttpHelper.get("https://api.carpool.example/mobile/info/cfp/index", params, new AsyncHttpResponseHandler() {				
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {               		
				showToast2("获取车找人信息失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Each success handler in this class copies a non-empty ACCESS-TOKEN response
				// header into the shared AppConfig.accessToken.
				for(Header header : headers){ 
	        	 	if(header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
	        		 AppConfig.accessToken = header.getValue();
	        	 }
	         }				
				String content = new String(responseBody);
				try {
					JSONObject object = JSON.parseObject(content);
					int code = object.getIntValue("code");
					if(code == 0){
						JSONObject d_data = object.getJSONObject("data");
						orderSn=d_data.getString("ordersn");
						orderPrice=d_data.getString("orderprice"); 

						String orderStatus = d_data.getString("orderst");
						// Status "0" with a non-zero price shows the pay panel and "1" with a
						// non-zero price shows the comment panel. Every other case, including a
						// price of "0", shows the trip panel.
						if("0".equals(orderStatus) && !"0".equals(orderPrice)){
							xinchenLayout.setVisibility(View.GONE);
							payLayout.setVisibility(View.VISIBLE);	
							commentLayout.setVisibility(View.GONE);	
							
							// The coupon amount comes from orderPrice and the factor 0.05 at scale
							// 0. It stays "0" until this point, so applyCouponDiscount cannot
							// apply a discount before the trip price is known.
							couponAmount=BigDecimalUtils.mul(orderPrice,"0.05",0);
							
							applyCouponDiscount();
							
							// moneyText always shows the full orderPrice. The discounted total
							// goes into afterCouponText.
							moneyText.setText(" ¥"+BigDecimalUtils.div(orderPrice, "100",2));
						}else if("1".equals(orderStatus) && !"0".equals(orderPrice)){
							xinchenLayout.setVisibility(View.GONE);
							payLayout.setVisibility(View.GONE);	
							commentLayout.setVisibility(View.VISIBLE);							
						}else{
							xinchenLayout.setVisibility(View.VISIBLE);
							payLayout.setVisibility(View.GONE);	
							commentLayout.setVisibility(View.GONE);	
						}
						
						// The coordinates are kept as strings and parsed only when the handler
						// runs case 2. userId is needed by loadCarpoolInfo and orderPrice by
						// loadAdvanceOrder.
						originLng=d_data.getString("olng");
						originLat=d_data.getString("olat");
						userId=d_data.getString("user_id");
						destLng=d_data.getString("dlng");
						destLat=d_data.getString("dlat");						
						cate=d_data.getString("cate");
						origin=d_data.getString("origin");
						destination=d_data.getString("destination");
						
						startText.setText(d_data.getString("origin"));
						endText.setText(d_data.getString("destination"));
						startTimeText.setText(DateUtils2.getTime(d_data.getString("departure")));							
						nameText.setText(d_data.getString("contacts"));																		
						AppConfig.imageLoader.displayImage(d_data.getString("avatar"), avatarImage);
						
						// The three messages run in order on the main thread after this callback
						// returns, so every field assigned above is set by the time each case
						// reads it.
						handler.sendEmptyMessage(driveRouteType);
						handler.sendEmptyMessage(3);
						handler.sendEmptyMessage(4);
						
					}else if(code == 1001){
						DeviceTokenUtils.gettoken(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}  
		});
	}
	
	/**
	 * Turns the message codes queued by loadDriverInfo into work: 2 draws the route, 3 loads the
	 * vehicle card and 4 requests the deduction.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 2:
			    //地图
				startPoint = new LatLonPoint(Double.parseDouble(originLat), Double.parseDouble(originLng));
				endPoint = new LatLonPoint(Double.parseDouble(destLat), Double.parseDouble(destLng));		
				initRouteSearch();
				addMarkers();
				searchRouteResult(driveRouteType, RouteSearch.DrivingDefault);
				break;
				
			case 3:
				loadCarpoolInfo();
			    break;
			    
			case 4:
				loadAdvanceOrder();
			    break;				

			}
		};
	};
	
	/**
	 * Posts infoId to the given cancel endpoint. Only code 0 leaves the page, and it either opens
	 * MainActivity or returns result code 100 to the caller.
	 */
	private void cancelOrder(String url){
		RequestParams params = new RequestParams();
		params.put("id", infoId);
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {				
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("取消订单失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for(Header header : headers){ 
	        	 	if(header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
	        		 AppConfig.accessToken = header.getValue();
	        	 }
	         }
				String content = new String(responseBody);
				JSONObject object = JSON.parseObject(content);
				int code = object.getIntValue("code");
				if(code == 0){
					if("1".equals(typeBack)){
						startActivity(new Intent(activity,MainActivity.class));
					}else{
						Intent intent = new Intent();
						intent.putExtra("data", "aaa");
						// Result code 100, carrying the "data" extra, tells the calling activity
						// that this trip was cancelled.
						setResult(100, intent);
						finish();
					}
					showToast2("取消订单成功");
				}else if(code == 1001){
					DeviceTokenUtils.gettoken(activity);
				}else if(code == 1053){
					showToast2("行程已结束，无法取消!");
				}
			}
		});
	}
	
	/**
	 * Fetches the driver's profile for userId and fills the vehicle card. It also saves mobile,
	 * which the phone button dials.
	 */
	private void loadCarpoolInfo() {
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		HttpHelper.get("https://api.carpool.example/mobile/carpool", params, new AsyncHttpResponseHandler() {				
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for(Header header : headers){ 
	        	 	if(header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
	        		 AppConfig.accessToken = header.getValue();
	        	 }
	         }				
				String content = new String(responseBody);
				try {
					JSONObject object = JSON.parseObject(content);
					int code = object.getIntValue("code");
					if(code == 0){
						
						vehicleLayout.setVisibility(View.VISIBLE);
						
						JSONObject d_data = object.getJSONObject("data");
						mobile=d_data.getString("mobile");
						// The score arrives as a string, and a non-numeric value throws into the
						// catch below.
						smallRatingBar.setRating(Float.parseFloat(d_data.getString("score")));
						platesText.setText("车牌号 ： "+d_data.getString("plates"));
						vintageText.setText(d_data.getString("vintage"));																		
						headerImage.setImageURI(d_data.getString("member_avatar"));
						nickText.setText(d_data.getString("name"));
					}else if(code == 1004){
						showToast2(object.getString("message"));
					}else if(code == 404){
						vehicleLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}  
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// When typeBack is "1", this opens MainActivity without finishing the page.
			if("1".equals(typeBack)){
				startActivity(new Intent(activity,MainActivity.class));
			}else{
				finish();
			}
			break;
			
		case R.id.btn_publish:
			Intent payintent = new Intent();
			payintent.setClass(activity, PayCarMesgActivity.class);
			// payableFee is only set when a coupon or deduction applied, so without one the full
			// orderPrice is charged.
			if(StringUtils.isEmpty(payableFee)){
				payintent.putExtra("money", BigDecimalUtils.div(orderPrice, "100",2));
			}else{
				payintent.putExtra("money", BigDecimalUtils.div(payableFee, "100",2));
			}			
			payintent.putExtra("order",orderSn);	
			payintent.putExtra("type","travel");
			payintent.putExtra("infoid",infoId);
			payintent.putExtra("ordername","行程费用");		
			payintent.putExtra("typeback",typeBack);
			startActivity(payintent);
			// Finishes right after starting payment. Results come back later through
			// EdcPayMessageReceiver in another instance or through a fresh launch.
			finish();
			break;
			
		case R.id.btn_phone:
			callType="0";
			// Request code 100 links this request to the @PermissionYes(100) and
			// @PermissionNo(100) methods, which AndPermission finds through callback(this).
			AndPermission.with(this).requestCode(100).permission(Manifest.permission.CALL_PHONE)
            .callback(this).rationale(new RationaleListener() {
				@Override
				public void showRequestPermissionRationale(int requestCode,final Rationale rationale) {
					AlertDialog.newBuilder(TravelDetailActivity.this)
						.setTitle("友好提醒")
						.setMessage("允许”拼车助手“在你使用该应用时拨打电话吗？")
						.setPositiveButton("好", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									rationale.resume();
								}
						})
						.setNegativeButton("不允许",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									rationale.cancel();
								}
						}).show();
					}
			}).start();
			break;
			
		case R.id.tv_jubao:
			callType="1";
			AndPermission.with(this).requestCode(100).permission(Manifest.permission.CALL_PHONE)
            .callback(this).rationale(new RationaleListener() {
				@Override
				public void showRequestPermissionRationale(int requestCode,final Rationale rationale) {
					AlertDialog.newBuilder(TravelDetailActivity.this)
						.setTitle("友好提醒")
						.setMessage("允许”拼车助手“在你使用该应用时拨打电话吗？")
						.setPositiveButton("好", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									rationale.resume();
								}
						})
						.setNegativeButton("不允许",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									rationale.cancel();
								}
						}).show();
					}
			}).start();			
			break;
			
		case R.id.tv_baojin:
			// destination is only set once loadDriverInfo succeeds, so here it acts as the
			// "loaded" check before the trip details are passed on.
			if(!StringUtils.isEmpty(destination)){				
				startActivity(new Intent(activity,PoliceActivity.class)
					.putExtra("id", infoId)
					.putExtra("cate", cate)
					.putExtra("origin", origin)
					.putExtra("destination", destination));
			}else{
				showToast2("正在加载");
			}
			break;
			
		case R.id.btn_backxc:
			cancelOrder("https://api.carpool.example/mobile/info/edc/cancel");
			break;
			
		case R.id.btn_pinlun:
			submitScore();
			break;

		default:
			break;
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Unregisters the receiver that initViews registered. Without this call the receiver would
		// outlive the activity.
		unregisterReceiver(receiver);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    	dismissProgressDialog();
        // Clears every overlay, including the markers from addMarkers, before the new route is
        // drawn.
        aMap.clear();// 清理地图上的所有覆盖物
        // 1000 is AMap's success code. Other codes get no message, while a successful search with
        // no result shows a toast.
        if (errorCode == 1000) {
            if (result != null && result.getPaths()!= null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    // Only the first suggested path is drawn.
                    final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    if (drivePath == null) {return;}
                    RouteOverlay drivingRouteOverlay = new RouteOverlay(activity, aMap, drivePath,
                    		driveRouteResult.getStartPos(),driveRouteResult.getTargetPos(),null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    // Removes any earlier copy of the overlay before adding it, so the route is
                    // not drawn twice.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    // AMap reports distance in metres and duration in seconds. For example, 12345
                    // m becomes 12.345 km, and 1830 s becomes 30 minutes because integer division
                    // drops the remainder.
                    float dis = drivePath.getDistance()/1000;
                    long dur = drivePath.getDuration()/60;
                    String des = "里程："+dis+"km    "+"时间：约"+dur+"分钟";
                    routeContentText.setText(des);
                } else if (result != null && result.getPaths() == null) {
                    showToast2("对不起，没有搜索到相关数据！");
                }
            } else {
            	showToast2("对不起，没有搜索到相关数据！");
            }
        }
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the back arrow and always consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("1".equals(typeBack)){
				startActivity(new Intent(activity,MainActivity.class));
			}else{
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		
	}
    /**
     * 路线搜索，目前只处理驾车路线
     * 
     */
    public void searchRouteResult(int routeType, int mode) {
    	// This is only called from handler case 2 after both points are built. It starts an async
    	// search, and the result comes back in onDriveRouteSearched, which dismisses the progress
    	// dialog.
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
        // Only driving routes are queried. Any other routeType leaves the progress dialog showing.
        if (routeType == driveRouteType) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,
                    null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            
        }
    }	
	
	/**
	 * The map is fetched once and kept, but a new RouteSearch is created on every call, with this
	 * activity as its listener.
	 */
	private void initRouteSearch() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Reuses one dialog so that dismissProgressDialog can close whichever one is showing.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}
	
	/**
	 * 添加起点和终点
	 */
	private void addMarkers() {
		// CoordinateUtils converts the search-side LatLonPoint into the map's LatLng for the start
		// and end icons.
		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(startPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));

		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(endPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
	}	
	   
    /**
     * 隐藏进度框
     */
    private void dismissProgressDialog() {
        // Does nothing if no search has shown the dialog yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
	
	/**
	 * Runs once the phone permission is granted. callType decides whether the fixed number or the
	 * driver's mobile is dialled.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> grantedPermissions) {
			if("1".equals(callType)){
				dialPhone("00000000000");
			}else{
				dialPhone(mobile);	
			}
	}

	@PermissionNo(100)
	private void getTokenNo(List<String> deniedPermissions) {
	    // The settings dialog appears only when the user has permanently denied the permission. A
	    // one-time denial does nothing.
	    if(AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
	    	AndPermission.defaultSettingDialog(this, 100)
	    		.setTitle("权限申请失败")
	    		.setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
	    		.setPositiveButton("好，去设置")
	    		.setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
	    		}).show();
	    }
	}
	
	/**
	 * ACTION_DIAL opens the dialler with "tel:" and the number filled in, and the user still
	 * places the call.
	 */
	private void dialPhone(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri uri = Uri.parse("tel:"+phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
	}	
	
	/**
	 * Listens for the in-app payment push. On channel "Edc-Pay" it switches this page to the
	 * info_id in the push extras and loads it again.
	 */
	public 	class EdcPayMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.cyrevik.app.EDCPAYMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
				String channel = intent.getStringExtra("channel");
				String extras = intent.getStringExtra("extras");		
				// The push's notification id and typeBack replace the values from the launching
				// intent.
				notificationId=intent.getStringExtra("notifactionId");
				typeBack=intent.getStringExtra("typeback");
				
				if(!StringUtils.isEmpty(notificationId)){
					JPushInterface.clearNotificationById(TravelDetailActivity.this, Integer.valueOf(notificationId));	
				}
				
				try {
					JSONObject jsonObject = JSON.parseObject(extras);
					// A missing channel or unparsable extras throws here and is only printed.
					if(channel.equals("Edc-Pay")){						
						infoId = jsonObject.getString("info_id");						
						loadDriverInfo();
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts the rating bar's score for infoId, adding the comment text only when it is not empty.
	 * It leaves the page only when code is 0.
	 */
	private void submitScore() {
		RequestParams params = new RequestParams();
		params.put("id", infoId);
		// RatingBar returns a float, so half-star values such as 3.5 are sent as they are.
		params.put("score", scoreRatingBar.getRating());
		if (!StringUtils.isEmpty(contentEdit.getText().toString()))
			params.put("it_content", contentEdit.getText().toString());
		params.toString();
		HttpHelper.post("https://api.carpool.example/mobile/info/edc/score", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("行程打分失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				String content = new String(responseBody);
				try {
					JSONObject object = JSON.parseObject(content);
					int code = object.getIntValue("code");

					if (code == 0) {
						showToast2("评分成功");
						if("1".equals(typeBack)){
							startActivity(new Intent(activity,MainActivity.class));
						}else{
							finish();
						}
					} else if (code == 1051) {
						showToast2("行程未结束，暂不能评分！");
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Starts at "0", and loadCarpoolFee forces it back to "0" when no fee applies, which turns off
	 * applyCouponDiscount.
	 */
	private String carpoolFee = "0";
	/**
	 * Starts at "0". loadDriverInfo sets it from the price for unpaid trips, and applyDeductFee
	 * replaces it with the deduction.
	 */
	private String couponAmount="0";
	
	/**
	 * Asks whether the current member, taken from UserInfoCache "fxid", has a carpool fee. Only a
	 * JSON parse error is caught here.
	 */
	private void loadCarpoolFee(){
		
		RequestParams params = new RequestParams();
		params.put("member_id", UserInfoCache.getInstance(activity).getUserInfo("fxid"));

		params.toString();
		
		HttpHelper.get("https://api.carpool.example/mobile/mark/newuser", params, new AsyncHttpResponseHandler() {			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	  ToastUtils.showShort(activity, "服务器访问失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for(Header header : headers){ 
		        	 if(header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
		        		 AppConfig.accessToken = header.getValue();
		        	 }
		         }				
				String content = new String(responseBody);
				try {
					JSONObject object = JSON.parseObject(content);
					int code = object.getIntValue("code");
					if(code == 0){
						JSONObject d_data  =object.getJSONObject("data");
						if(d_data != null){

							carpoolFee = d_data.getString("carpool_fee");
				
							// Any result other than 1 from comparing carpool_time with now counts
							// as no fee, just as a fee of "0" does.
							int res = DateUtils2.compare_date2(DateUtils2.getTime(d_data.getString("carpool_time")), DateUtils2.getNowtime());
							if("0".equals(carpoolFee) || res != 1){
								carpoolFee ="0";
							}else{
								// This path applies the discount when loadDriverInfo finished
								// first. Otherwise couponAmount is still "0" and the call does
								// nothing.
								applyCouponDiscount();
							}
						}
					}
				} catch (com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
				}
			}  
		});
	}
	
	/**
	 * Applies the coupon only when carpoolFee and couponAmount are both non-zero and
	 * BigDecimalUtils.com accepts the pair.
	 */
	private void applyCouponDiscount(){
		if (!"0".equals(carpoolFee) && !"0".equals(couponAmount)){
			if(BigDecimalUtils.com(carpoolFee, couponAmount)){
				
				couponLayout.setVisibility(View.VISIBLE);
				// The payable amount is orderPrice minus the coupon. The coupon and the new total
				// are shown next to the unchanged full price.
				payableFee = BigDecimalUtils.sub(orderPrice, couponAmount);	
				couponText.setText(BigDecimalUtils.div(couponAmount, "100",2)+"元");
				afterCouponText.setText(" ¥"+BigDecimalUtils.div(payableFee, "100",2));			
			}
		}
	}
	
	/**
	 * Adds deductFee on top of orderPrice and then takes it off again as the coupon. With
	 * orderPrice "1500" and deductFee "300", moneyText shows 18.00, the coupon shows 3.00 and the
	 * payable total is 15.00.
	 */
	private void applyDeductFee(){
		if(!StringUtils.isEmpty(deductFee)){
			couponLayout.setVisibility(View.VISIBLE);
			// Changes orderPrice itself, so a second call would add the deduction again. Because
			// couponAmount becomes deductFee, any later applyCouponDiscount also uses it.
			orderPrice=BigDecimalUtils.add(deductFee, orderPrice);
			moneyText.setText(" ¥"+BigDecimalUtils.div(orderPrice, "100",2));
			couponAmount=deductFee;
			couponText.setText(BigDecimalUtils.div(deductFee, "100",2)+"元");							
			payableFee = BigDecimalUtils.sub(orderPrice, couponAmount);	
			afterCouponText.setText(" ¥"+BigDecimalUtils.div(payableFee, "100",2));
		}
	}
	
	/**
	 * Sends the current member, price and trip to the advance endpoint with cates 2. It depends on
	 * orderPrice and infoId already being set by loadDriverInfo.
	 */
	private void loadAdvanceOrder(){
		
		RequestParams params = new RequestParams();
		params.put("member_id", UserInfoCache.getInstance(activity).getUserInfo("fxid"));
		
		params.put("price",orderPrice);
		params.put("info_id",infoId);
		params.put("cates",2);
		
		params.toString();
		
		HttpHelper.post("https://api.carpool.example/mobile/mark/carpool/advance", params, new AsyncHttpResponseHandler() {			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	  ToastUtils.showShort(activity, "服务器访问失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for(Header header : headers){ 
		        	 if(header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
		        		 AppConfig.accessToken = header.getValue();
		        	 }
		         }				
				String content = new String(responseBody);
				try {
					JSONObject object = JSON.parseObject(content);
					int code = object.getIntValue("code");
					if(code == 0){						
						
						JSONObject d_data  =object.getJSONObject("data");
						repeatFlag = d_data.getString("repeat");
						deductFee = d_data.getString("deduct_fee");
						
						// The deduction applies only when repeat is "1" and deduct_fee is present.
						if("1".equals(repeatFlag) && !StringUtils.isEmpty(deductFee)){
							applyDeductFee();
						}						
					}else{
						// Any non-zero code is shown in a toast as the raw number.
						showToast2(code+"======");						
					}
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
			}
			}  
		});
	}
	
}
