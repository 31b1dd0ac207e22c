package com.cyrevik.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.ui.user.AreaLoader;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.FunctionConfig;

/**
 * The application: starts Fresco, keeps the camera config and the live activities, and holds the
 * located region and the order being paid between screens.
 */
public class MYApplication extends Application {
	private static MYApplication instance;
	public static Context appContext;
	/** Config for GalleryFinal.openCamera. */
	public static FunctionConfig functionConfig;

	private final List<Activity> activities = new ArrayList<Activity>();

	private String provnice;
	private String city;
	private String address;
	private double latitude;
	private double longitude;

	private String payType;
	private String infoId;
	private String intentType;

	public static MYApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		Fresco.initialize(this);
		functionConfig = new FunctionConfig.Builder().setEnableCamera(true).build();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		// The region table is filled once from the bundled area list; AreaLoader sets isLoadArea when done.
		if (!UserInfoCache.getInstance(this).getBooleanValue("isLoadArea")) {
			AreaLoader.readFromAssets(this);
		}
	}

	/** A copy of the activities created and not yet destroyed, oldest first. */
	public List<Activity> getActivities() {
		return new ArrayList<Activity>(activities);
	}

	/** Ends the signed-in session kept on this device. */
	public void logout() {
		UserInfoCache cache = UserInfoCache.getInstance(this);
		cache.setBooleanValue("login", false);
		cache.setUserInfo("key", "");
	}

	/** The located province, city and district; until the 本地 tab locates the device, the ones the app keeps. */
	public String getProvnice() {
		if (provnice != null) {
			return provnice;
		}
		// the app keeps the province as its code; the name is the region table's
		String kept = UserInfoCache.getInstance(this).getUserInfo("province");
		RegionEntry row = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
				.where(AreaInfoDao.Properties.Code.eq(kept), AreaInfoDao.Properties.Deep.eq("1")).build().unique();
		return row != null ? row.getName() : kept;
	}

	public void setProvnice(String provnice) {
		this.provnice = provnice;
	}

	public String getCity() {
		return city != null ? city : UserInfoCache.getInstance(this).getUserInfo("city");
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address != null ? address : UserInfoCache.getInstance(this).getUserInfo("district");
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getIntentType() {
		return intentType;
	}

	public void setIntentType(String intentType) {
		this.intentType = intentType;
	}
}
