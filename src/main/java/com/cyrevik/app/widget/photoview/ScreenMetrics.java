package com.cyrevik.app.widget.photoview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display in pixels.
 */
public class ScreenMetrics {

    private final DisplayMetrics metrics = new DisplayMetrics();

    public ScreenMetrics(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public int getWidth() {
        return metrics.widthPixels;
    }
}
