/*
 * Shows a centered dialog-style screen for an Edc-Accept push; its single button opens
 * TravelDetailActivity for the accepted carpool. readExtras takes the carpool id from the extras
 * JSON and copies the driver fields into a DriverBean. Only carpoolId is passed on, as the "id"
 * extra. onCreate calls setupWindow, bindViews and readExtras in that order.
 */
package com.cyrevik.app.carpool.dialogactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.domain.DriverBean;
import com.cyrevik.app.utils.StringUtils;

public class FreeAceptActivity extends Activity implements View.OnClickListener{

	private Context context;

	private String cate;

	private Button callButton;
	private String channel;
	private String extras;
	private String notificationId;

	private String carpoolId;

	private DriverBean driverBean;

	/**
	 * Finish-on-touch-outside is off, so the dialog closes through its button rather than a tap
	 * beside it.
	 */
	private void setupWindow(){
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.freeacept_dialog);
		Display d = getWindowManager().getDefaultDisplay(); 	//为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); 		//获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.88); 		//宽度为屏幕的88%
		p.alpha = (float) 1; 					//设置本身透明度
		getWindow().setAttributes(p); 				//设置生效
		getWindow().setGravity(Gravity.CENTER); 			//设置居中
	}

	JSONObject carpoolInfo;
	JSONObject driverInfo;


	private void bindViews(){
		cate = getIntent().getStringExtra("cate");
		callButton = (Button) findViewById(R.id.btn_call);
		callButton.setOnClickListener(this);
	}

	/**
	 * carpoolId is read before the driver fields. A missing driver object therefore still leaves
	 * carpoolId usable, while a missing carpool object leaves it null.
	 */
	private void readExtras(){
		channel = getIntent().getStringExtra("channel");
		extras = getIntent().getStringExtra("extras");
		cate = getIntent().getStringExtra("cate");
		notificationId = getIntent().getStringExtra("notifactionId");
		try {
			JSONObject obj = JSON.parseObject(extras);

			// For any other channel carpoolId stays null, and the button forwards a null id.
			if(channel.equals("Edc-Accept")){
				carpoolInfo = obj.getJSONObject("carpool");
				carpoolId = carpoolInfo.getString("id");
				driverInfo = obj.getJSONObject("driver");
				driverBean = new DriverBean();
				driverBean.setName(driverInfo.getString("name"));
				driverBean.setMember_avatar(driverInfo.getString("member_avatar"));
				driverBean.setMobile(driverInfo.getString("mobile"));
				driverBean.setPlates(driverInfo.getString("plates"));
				driverBean.setScore(driverInfo.getString("score"));
				driverBean.setVintage(driverInfo.getString("vintage"));
				driverBean.setUser_id(driverInfo.getString("user_id"));

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_call:
				if(!StringUtils.isEmpty(notificationId))
					JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));

				// The detail screen receives only the carpool id, not the parsed driver data.
				startActivity(new Intent(context, TravelDetailActivity.class).putExtra("id", carpoolId));

				// Finishing after the launch keeps this dialog from staying behind the detail
				// screen.
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		context = this;
		setupWindow();
		bindViews();
		readExtras();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

}
