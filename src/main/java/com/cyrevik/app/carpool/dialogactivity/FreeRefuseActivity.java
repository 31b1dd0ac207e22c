/*
 * Shows a centered dialog-style notice for an Edc-Refuse push. It sets the title and builds a
 * CallDriverBean from the origin and destination names and coordinates in the extras JSON. The
 * single button clears the push notification and closes the screen. onCreate runs setupWindow,
 * bindViews and readExtras in that order, so titleView exists before readExtras sets its text.
 */
package com.cyrevik.app.carpool.dialogactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.bean.CallDriverBean;
import com.cyrevik.app.utils.StringUtils;

public class FreeRefuseActivity extends Activity implements View.OnClickListener{

	private Context context;

	private String cate;

	private Button rightButton;
	private TextView titleView;

	private String channel;
	private String extras;
	private String notificationId;

	private CallDriverBean callDriver;

	/**
	 * A tap outside the window does not close it; the width is 88% of the display, e.g. 1080 px
	 * gives 950 px.
	 */
	private void setupWindow(){
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.freerefuse_dialog);
		Display d = getWindowManager().getDefaultDisplay(); 	//为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); 		//获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.88); 		//宽度为屏幕的88%
		p.alpha = (float) 1; 					//设置本身透明度
		getWindow().setAttributes(p); 				//设置生效
		getWindow().setGravity(Gravity.CENTER); 			//设置居中
	}

	private JSONObject information;

	private void bindViews(){
		cate = getIntent().getStringExtra("cate");
		titleView = (TextView) findViewById(R.id.tv_title);
		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
	}

	/**
	 * The title is set first, so it shows even when parsing fails. Coordinates go through
	 * Double.valueOf, so a missing or non-numeric olng, olat, dlng or dlat throws. The catch only
	 * prints it, and callDriver keeps just the fields set before that point.
	 */
	private void readExtras(){
		channel = getIntent().getStringExtra("channel");
		extras = getIntent().getStringExtra("extras");
		notificationId = getIntent().getStringExtra("notifactionId");
		try {
			JSONObject obj = JSON.parseObject(extras);

			// Any other channel leaves callDriver null and the title at its layout text.
			if(channel.equals("Edc-Refuse")){
				titleView.setText("司机未接单-顺风车");
				information = obj.getJSONObject("information");
				callDriver = new CallDriverBean();
				callDriver.setOrigin(information.getString("origin"));
				callDriver.setOlng(Double.valueOf(information.getString("olng")));
				callDriver.setOlat(Double.valueOf(information.getString("olat")));
				callDriver.setDestination(information.getString("destination"));
				callDriver.setDlng(Double.valueOf(information.getString("dlng")));
				callDriver.setDlat(Double.valueOf(information.getString("dlat")));
				callDriver.setOname(information.getString("oname"));
				callDriver.setDname(information.getString("dname"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_right:
				// The id must be a decimal integer string for Integer.valueOf. It is skipped when
				// the intent carried none.
				if(!StringUtils.isEmpty(notificationId))
					JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));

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
