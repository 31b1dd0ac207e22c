/*
 * Base for swipe-back screens: it sets the status bar colour, registers each instance with
 * ActivityStack from onCreate until onDestroy, and offers a loading dialog that is built once and
 * reused, plus short toasts. Pause and resume are forwarded to the push and analytics agents, and
 * a touch on the screen while a view has focus hides the soft keyboard.
 */
package com.cyrevik.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.aitangba.swipeback.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.ActivityStack;
import com.cyrevik.app.utils.StatusBarUtil;
import com.cyrevik.app.view.LoadingDialog;

public class BaseActivity extends SwipeBackActivity {

	com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
	protected String title="";
	protected NotificationManager notificationManager;


	/**
	 * Created on the first showLoadingDialog call and reused for every later one; dismissed in
	 * onDestroy.
	 */
	private LoadingDialog loadingDialog;



	/**
	 * Does nothing if no loading dialog has been shown yet, because the dialog is only created
	 * when first shown.
	 */
	protected void hideLoading(){
		if(loadingDialog != null){
			loadingDialog.hide();
		}
	}

	protected void showLoading(String message){
		showLoadingDialog(message, false);
	}

	protected void showLoadingDialog(String message, boolean isCanCancel){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setMessage(message);
		// When isCanCancel is false, a touch outside the dialog does not close it; showLoading
		// always passes false.
		loadingDialog.setCanceledOnTouchOutside(isCanCancel);
		loadingDialog.show();
	}

	protected void showToast2(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Takes a View so that it matches the click-handler signature.
	 */
	public void back(View View){
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this,R.color.top_bg_color);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Paired with removeActivity in onDestroy so the stack only lists screens that have not
		// been destroyed.
		ActivityStack.addActivity(this,this.getClass());

	}

	@Override
	protected void onDestroy() {
		if(loadingDialog != null){
			// Dismissed before super.onDestroy so the dialog is not left attached to a window that
			// is going away.
			loadingDialog.dismiss();
		}
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, the touch only hides the keyboard and returns the result of
		// hideSoftInputFromWindow instead of the default handling.
		if(getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘 
		}else {
			return super.onTouchEvent(event);
		}
	}
	

	
	
	public void setTitleBgColor(int id){
		// Acts only on KitKat and later, and only once tintManager has been assigned; otherwise
		// the call does nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if(tintManager != null){
				tintManager.setStatusBarTintResource(id);
			}
		}
	}
	
	
}
