package com.cyrevik.app.video.util;

import android.os.Build;

/**
 * Platform version checks for the video picker.
 */
public class CompatUtils {

    private CompatUtils() {
    }

    /** True on Android 3.0 (Honeycomb) and later. */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
