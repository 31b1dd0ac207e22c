package com.cyrevik.app.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.ui.user.UserInfoCache;

public class CommonUtils {
	private static final String APP = "com.cyrevik.app.";

	/** Whether a user is signed in on this device (set by the login screens). */
	public static boolean checkLogin(Context context) {
		return UserInfoCache.getInstance(context).getBooleanValue("login");
	}

	/** Whether this device has been bound to the signed-in member (/mobile/device/bind). */
	public static boolean checkBind(Context context) {
		return UserInfoCache.getInstance(context).getBooleanValue("bind");
	}

	/** Whether the chosen region goes down to a district (county), not only a city. */
	public static boolean checkAreaCountry(Context context) {
		return !StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("districtCode"));
	}

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isQQClientAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int dip2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** Whether the EditText's text is taller than the box, so it can scroll up or down. */
	public static boolean canVerticalScroll(EditText editText) {
		int scrollY = editText.getScrollY();
		if (editText.getLayout() == null) {
			return false;
		}
		int scrollRange = editText.getLayout().getHeight();
		int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
		int scrollDifference = scrollRange - scrollExtent;
		if (scrollDifference == 0) {
			return false;
		}
		return scrollY > 0 || scrollY < scrollDifference - 1;
	}

	/**
	 * Fills the fragment_none view of an empty list. For types with a publish screen (1 adverts,
	 * 2 carpool, 3 second-hand, 5 local info of category id, tag title) "发布" is a red link to it,
	 * behind the login and phone-binding gates; type 4 (jobs, whose publishing first looks up the
	 * company) only shows the text. Screens are named by class name.
	 */
	public static void initEmptyView(View emptyView, final Activity activity, int type, String title, String id) {
		TextView noneText = (TextView) emptyView.findViewById(R.id.tv_none);
		final Intent intent = new Intent();
		switch (type) {
			case 1:
				intent.setComponent(new ComponentName(activity, APP + "ui.advertisting.PushAdvActivity"));
				break;
			case 2:
				intent.setComponent(new ComponentName(activity, APP + "ui.car.CarActivity"));
				break;
			case 3:
				intent.setComponent(new ComponentName(activity, APP + "ui.secondsell.SecondNewSellPublishActivity"));
				intent.putExtra("flag", 1).putExtra("tag", "PublishSecondhand");
				break;
			case 5:
				intent.setComponent(new ComponentName(activity, APP + "ui.general.GeneralNewPublishActivity"));
				intent.putExtra("flag", 1).putExtra("class_id", id).putExtra("tag", title);
				break;
			default:
				noneText.setText("暂时没有相关信息");
				return;
		}
		String none = "暂时没有相关信息，赶快去发布信息吧";
		int s = none.indexOf("发布");
		int e = s + "发布".length();
		SpannableStringBuilder style = new SpannableStringBuilder(none);
		style.setSpan(new ForegroundColorSpan(Color.RED), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (!checkLogin(activity)) {
					activity.startActivity(new Intent().setComponent(new ComponentName(activity, APP + "ui.LoginActivity")));
				} else if (!"1".equals(UserInfoCache.getInstance(activity).getUserInfo("mobile_bind"))) {
					activity.startActivity(new Intent().setComponent(new ComponentName(activity, APP + "ui.LoginBindActivity")));
				} else {
					activity.startActivity(intent);
				}
			}
		}, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noneText.setMovementMethod(LinkMovementMethod.getInstance());
		noneText.setText(style);
	}
}
