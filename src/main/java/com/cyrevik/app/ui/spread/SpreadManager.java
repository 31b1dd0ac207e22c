/*
 * Shows one tappable image that requests a pay award for the cached fxid. When the server answers
 * with code 0, the returned order details go to PayCarMesgActivity and this screen closes. onClick
 * starts the request, and the response handler then chooses between opening the payment screen,
 * refreshing the device token on code 1001, or doing nothing.
 */
package com.cyrevik.app.ui.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import org.apache.http.Header;

public class SpreadManager extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private ImageView ivCome;
	/**
	 * Read once in initViews and sent as both request parameters, so a later change in the cache
	 * is only picked up when the screen is created again.
	 */
	private String fxid;
	
	
	private void initViews() {
		fxid=UserInfoCache.getInstance(context).getUserInfo("fxid");
		ivCome=(ImageView) findViewById(R.id.iv_come);
		ivCome.setOnClickListener(this);
	}
	private void requestPayAward() {
		RequestParams params =new RequestParams();
		params.put("member_id", fxid);
		params.put("award_id", fxid);
		
		String url= "https://api.app.example/mobile/mark/payaward";
		
		params.toString();
		HttpHelper.get(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int responseId, Header[] headers, byte[] body,Throwable error) {
				showToast2("服务器连接失败...");
			}
			@Override
			public void onSuccess(int responseId, Header[] headers, byte[] body) {
				// A non-empty ACCESS-TOKEN header replaces the global token; an empty or absent
				// one keeps the previous value.
				for (Header header : headers) {
					String name=header.getName();
					if(name.equals("ACCESS-TOKEN")){
						if(!StringUtils.isEmpty(header.getValue())){
							AppConfig.accessToken=header.getValue();
						}
					}
				}
				
				String sresult=new String(body);
				JSONObject object;
				try {
					// Parse errors or a missing data object are caught, logged and reported to
					// the user.
					object = JSON.parseObject(sresult);
					int code=object.getIntValue("code");
					// Code 0 forwards the four data fields as string extras and finishes this
					// screen, so going back skips it; any code other than 0 or 1001 leaves the
					// screen unchanged with no message.
					if(code==0){
						//明细
						JSONObject jsonObject=object.getJSONObject("data");
						Intent intent=new Intent();
						intent.setClass(context, PayCarMesgActivity.class);
						intent.putExtra("type", jsonObject.getString("cates"));//type
						intent.putExtra("money", jsonObject.getString("amount"));//总金额
						intent.putExtra("order", jsonObject.getString("ordersn"));//order
						intent.putExtra("ordername", jsonObject.getString("name"));//订单名称
						startActivity(intent);
						finish();
					}else if(code==1001){
						// Code 1001 only asks DeviceTokenUtils for a new token; the award request
						// is not retried here.
						DeviceTokenUtils.gettoken(context);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showToast2("数据解析失败...");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_come:
			 requestPayAward();
			break;
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spread_manager);
		// Must be set before initViews, which reads the user cache through this context.
		context=this;
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
