package com.cyrevik.app.calendarview.util;

import android.content.Context;

/**
 * Text size conversion for the calendar views.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /** Rounded to the nearest pixel: 13 sp at a scaled density of 3.0 gives 39 px. */
    public static int sp2px(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
