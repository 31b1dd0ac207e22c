package com.cyrevik.app.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * Receives the results of JPush tag, alias and mobile-number operations from PushMessageReceiver.
 * The app sets its alias through setAliasAndTags with its own callback, so these results are only
 * logged here.
 */
public class PushEventDispatcher {
    private static final String TAG = "PushEventDispatcher";
    private static final PushEventDispatcher INSTANCE = new PushEventDispatcher();

    private PushEventDispatcher() {
    }

    public static PushEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "alias operation: " + jPushMessage);
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "tag operation: " + jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "check-tag operation: " + jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "mobile-number operation: " + jPushMessage);
    }
}
