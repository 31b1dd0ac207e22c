package com.cyrevik.app.player.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DimenUtils {

    private DimenUtils() {
    }

    /** Rounded to the nearest pixel: 260 dp at density 3.0 gives 780 px. */
    public static int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
