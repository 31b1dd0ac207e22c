package com.cyrevik.app.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small checks used around push registration: whether a network is up (alias retries wait for
 * it) and whether a push's extras text is empty.
 */
public class JPushHelper {

    /** True when the device has a connected network. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
