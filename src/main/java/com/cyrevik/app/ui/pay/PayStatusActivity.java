/*
 * Shows a fixed payment-success screen and, when its single button is pressed, sends the user to a
 * follow-up screen chosen by the pay type stored on the MYApplication singleton. The order number
 * and user id come from the launching Intent. For the "cvu" and "cdd" pay types with a user id
 * present, it posts them to a server endpoint to confirm the booking. Each confirmation reply can
 * replace the global access token from its ACCESS-TOKEN header. Several branches also clear cached
 * draft content in UserInfoCache or notify other screens with local broadcasts.
 */
package com.cyrevik.app.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.cdd.UserCallCddActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity;
import com.cyrevik.app.carpool.cvu.UserCallSpecialActivity;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.advertisting.AdvertHistoryActivity;
import com.cyrevik.app.ui.car.CarDetailActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;

import org.apache.http.Header;

/**
 * Has a single click target, btn_ok; any other view id falls through to the default case and does
 * nothing.
 */
public class PayStatusActivity extends BaseActivity implements View.OnClickListener{

	private TextView resultText;
	private ImageView titleImage;
	private Context context;
	
	/**
	 * Read from the "order" extra; it is sent to the server, cached, or forwarded to the next
	 * screen, depending on pay type.
	 */
	private String orderSn;
	/**
	 * Read from the "userid" extra; whether it is empty decides between confirming with the server
	 * and opening the booking screen.
	 */
	private String userId;
	private Button okButton;
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_status);
		context=this;
		initViews();
	}
	
	/**
	 * Reads the Intent extras before wiring the button so that onClick always sees the order and
	 * user id; the result text is set unconditionally, whatever the payment outcome was.
	 */
	private void initViews()
	{
		userId=getIntent().getStringExtra("userid");
		orderSn=getIntent().getStringExtra("order");
		resultText=(TextView)this.findViewById(R.id.tv_result);
		titleImage=(ImageView)this.findViewById(R.id.iv_title);
		okButton= (Button)this.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		resultText.setText("支付成功");
	}

	/**
	 * Posts ordersn and userid to the cvu destine endpoint. The reply arrives asynchronously,
	 * after onClick has already returned.
	 */
	private void confirmCvuPayment() {
		RequestParams params = new RequestParams();
		params.put("ordersn", orderSn);
		params.put("userid", userId);
		params.toString();
		HttpHelper.post("https://cabs.app.example/mobile/info/cvu/destine", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// An error reply may carry no body, so the raw text is shown only when one exists.
				if (responseBody != null) {
					String response = new String(responseBody);
					showToast2(response);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any non-empty ACCESS-TOKEN header overwrites the shared token, so later requests
				// use the refreshed value.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				JSONObject jsonObject = JSON.parseObject(new String(responseBody));
				// fastjson's getIntValue yields 0 when "code" is absent, so a body without it is
				// treated as success; any nonzero code is ignored silently.
				int result = jsonObject.getIntValue("code");
				if(result==0){
					showToast2("约单支付");
					finish();
				}
			}
		});
	}
	
	/**
	 * Same request and token handling as confirmCvuPayment but against the cdd endpoint, and it
	 * also reports a 404 code.
	 */
	private void confirmCddPayment() {
		RequestParams params = new RequestParams();
		params.put("ordersn", orderSn);
		params.put("userid", userId);
		params.toString();
		HttpHelper.post("https://cabs.app.example/mobile/info/cdd/destine", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
					showToast2(response);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				JSONObject jsonObject = JSON.parseObject(new String(responseBody));
				int result = jsonObject.getIntValue("code");
				if(result==0){
					showToast2("约单支付");
					finish();
				}else if(result==404){
					showToast2(jsonObject.getString("message"));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Runs two independent if-chains on the pay type: a named type (e.g. "edc", "cvu") selects
		// a branch in the first chain, and a numeric type (e.g. "5", "111") selects a branch in
		// the second. Finishing the screen and hiding the dialog then always follow.
		switch(v.getId())
			{
				case R.id.btn_ok:
					Intent intentContact=new Intent();
					// getPayType is read again for each comparison, so every test sees the
					// singleton's current value.
					if(MYApplication.getInstance().getPayType().equals("edc")){
						intentContact.setClass(context, EveryDayDetailActivity.class);
						intentContact.putExtra("id", MYApplication.getInstance().getInfoId());
						startActivity(intentContact);
					}else if(MYApplication.getInstance().getPayType().equals("travel")){
						// The travel branches show a non-cancelable loading dialog and open the
						// detail screen 2000 ms later, passing typeback "1". The postDelayed call
						// returns at once, so the finish() below still runs first.
						DialogUtils.showProgressDialog(PayStatusActivity.this,
							"加载中...", false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								intentContact.setClass(context, TravelDetailActivity.class);
								intentContact.putExtra("id", MYApplication.getInstance().getInfoId());
								intentContact.putExtra("typeback", "1");
								startActivity(intentContact);
							}
						}, 2000);
					}else if(MYApplication.getInstance().getPayType().equals("cvutravel")){
						DialogUtils.showProgressDialog(PayStatusActivity.this,
								"加载中...", false);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									intentContact.setClass(context, TravelCvuDetailActivity.class);
									intentContact.putExtra("id", MYApplication.getInstance().getInfoId());
									intentContact.putExtra("typeback", "1");
									startActivity(intentContact);
								}
							}, 2000);
					}else if(MYApplication.getInstance().getPayType().equals("pfc")){
						intentContact.setClass(context, PersonForCarDetailActivity.class);
						intentContact.putExtra("id", MYApplication.getInstance().getInfoId());
						startActivity(intentContact);
					}else if(MYApplication.getInstance().getPayType().equals("gfc")){
						intentContact.setClass(context, GoodsForCarDetail.class);
						intentContact.putExtra("id", MYApplication.getInstance().getInfoId());
						startActivity(intentContact);
					}else if(MYApplication.getInstance().getPayType().equals("cfg")){
						intentContact.setClass(context, CarForGoodsDetail.class);
						intentContact.putExtra("id", MYApplication.getInstance().getInfoId());
						startActivity(intentContact);
					}else if ("cvu".equals(MYApplication.getInstance().getPayType())) {//支付成功
						// With a user id, the order is cached under "cvuorder" and confirmed with
						// the server. Without one, the order is passed to the booking screen
						// instead.
						if (!StringUtils.isEmpty(userId)) {
							UserInfoCache.getInstance(context).setUserInfo("cvuorder", orderSn);
							confirmCvuPayment();
						}else{
							intentContact.putExtra("order", orderSn);
							intentContact.setClass(context, UserCallSpecialActivity.class);
							startActivity(intentContact);
						}
					}else if ("cdd".equals(MYApplication.getInstance().getPayType())) {//支付成功
						if (!StringUtils.isEmpty(userId)) {
							UserInfoCache.getInstance(context).setUserInfo("cddorder", orderSn);
							confirmCddPayment();
						}else{
							intentContact.putExtra("order", orderSn);
							intentContact.setClass(context, UserCallCddActivity.class);
							startActivity(intentContact);
						}
					}else if ("unpay".equals(MYApplication.getInstance().getPayType())) {
						intentContact.setClass(context, MainActivity.class);
						startActivity(intentContact);
						// Stores a backdate value from DateUtils2.getfreeDate(0) after
						// MainActivity is started.
						UserInfoCache.getInstance(context).setUserInfo("backdate", DateUtils2.getfreeDate(0));
					}
					
					// Types "5" and "8" both send the Adver broadcast with comeWith true and open
					// the advert history screen. They differ only in which cached draft keys they
					// blank.
					if(MYApplication.getInstance().getPayType().equals("5")){
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Adver").putExtra("comeWith",true));
						startActivity(new Intent(context,AdvertHistoryActivity.class));
						UserInfoCache.getInstance(context).setUserInfo("advContent", "");
						UserInfoCache.getInstance(context).setUserInfo("advImage", "");
					}else if(MYApplication.getInstance().getPayType().equals("8")){
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Adver").putExtra("comeWith",true));
						startActivity(new Intent(context,AdvertHistoryActivity.class));
						UserInfoCache.getInstance(context).setUserInfo("advhotContent", "");
						UserInfoCache.getInstance(context).setUserInfo("advhotImage", "");
					}else if(MYApplication.getInstance().getPayType().equals("7")){
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Car").putExtra("type",1));
					}else if(MYApplication.getInstance().getPayType().equals("111")){
						context.startActivity(new Intent(context,GeneralDetailActivity2.class)
						.putExtra("id",MYApplication.getInstance().getInfoId())
						.putExtra("info_type","4"));
						// The cache keys carry the intent type as a suffix, so only the draft for
						// the current intent type is cleared.
						UserInfoCache.getInstance(context).setUserInfo("generalContent"+MYApplication.getInstance().getIntentType(), "");
						UserInfoCache.getInstance(context).setUserInfo("generalImage"+MYApplication.getInstance().getIntentType(), "");
					}else if(MYApplication.getInstance().getPayType().equals("222")){
						context.startActivity(new Intent(context,SecondInfoActivity2.class)
						.putExtra("id",MYApplication.getInstance().getInfoId())
						.putExtra("info_type","3"));
						UserInfoCache.getInstance(context).setUserInfo("secondContent", "");
						UserInfoCache.getInstance(context).setUserInfo("secondImage", "");
					}else if(MYApplication.getInstance().getPayType().equals("333")){
						context.startActivity(new Intent(context,AdverDetailActivity2.class)
						.putExtra("id",MYApplication.getInstance().getInfoId())
						.putExtra("info_type","1"));
						UserInfoCache.getInstance(context).setUserInfo("advContent", "");
						UserInfoCache.getInstance(context).setUserInfo("advImage", "");
					}else if(MYApplication.getInstance().getPayType().equals("444")){
						context.startActivity(new Intent(context,CarDetailActivity.class)
						.putExtra("id",MYApplication.getInstance().getInfoId())
						.putExtra("info_type","2"));
					}
					// Reached on every btn_ok path, including the delayed and network branches.
					// The loading dialog is therefore hidden right after it is shown.
					finish();
					DialogUtils.hintProgressDialog();
					break;
				default:
					break;
			}
	}
}
