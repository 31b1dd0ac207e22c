// Stand-in for the Aliyun OSS SDK's logger: the served oss-android-sdk 2.9.x has no logD/logE, so this class stands in.
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

/** Writes to logcat under the tag "OSS-Android-SDK" once enableLog() has run. */
public class OSSLog {
    private static final String TAG = "OSS-Android-SDK";
    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void logD(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void logE(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
