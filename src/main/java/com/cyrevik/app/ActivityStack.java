package com.cyrevik.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that are alive (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy), each with the class it was registered under.
 */
public class ActivityStack {
	private static final Map<Activity, Class<?>> activities = new LinkedHashMap<Activity, Class<?>>();

	public static void addActivity(Activity activity, Class<?> cls) {
		activities.put(activity, cls);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static boolean isActivityExist(Class<?> cls) {
		return activities.containsValue(cls);
	}

	/** Finishes every tracked activity and empties the stack. */
	public static void removeAllActivity() {
		List<Activity> list = new ArrayList<Activity>(activities.keySet());
		activities.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
