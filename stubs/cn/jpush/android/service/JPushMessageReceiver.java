// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush): not served by Maven Central, and the real one talks to the maker's push servers.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Turns the broadcasts the push host delivers into callbacks. Actions and extras:
 * <ul>
 * <li>cn.jpush.android.intent.NOTIFICATION_RECEIVED / NOTIFICATION_OPENED: int
 * cn.jpush.android.NOTIFICATION_ID, String cn.jpush.android.EXTRA (JSON) -> onNotifyMessageArrived /
 * onNotifyMessageOpened</li>
 * <li>cn.jpush.android.intent.MESSAGE_RECEIVED: cn.jpush.android.MESSAGE, cn.jpush.android.EXTRA -> onMessage</li>
 * <li>cn.jpush.android.intent.REGISTRATION: cn.jpush.android.REGISTRATION_ID -> onRegister</li>
 * <li>cn.jpush.android.intent.CONNECTION: boolean cn.jpush.android.CONNECTION_CHANGE -> onConnected</li>
 * <li>cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION -> onMultiActionClicked (the intent as given)</li>
 * </ul>
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String PREFIX = "cn.jpush.android.intent.";
    private static final String EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith(PREFIX)) {
            return;
        }
        String kind = action.substring(PREFIX.length());
        if ("NOTIFICATION_RECEIVED".equals(kind) || "NOTIFICATION_OPENED".equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationId = intent.getIntExtra("cn.jpush.android.NOTIFICATION_ID", 0);
            message.notificationExtras = intent.getStringExtra(EXTRA);
            if ("NOTIFICATION_RECEIVED".equals(kind)) {
                onNotifyMessageArrived(context, message);
            } else {
                onNotifyMessageOpened(context, message);
            }
        } else if ("MESSAGE_RECEIVED".equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra("cn.jpush.android.MESSAGE");
            message.extra = intent.getStringExtra(EXTRA);
            onMessage(context, message);
        } else if ("REGISTRATION".equals(kind)) {
            onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        } else if ("CONNECTION".equals(kind)) {
            onConnected(context, intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false));
        } else if ("NOTIFICATION_CLICK_ACTION".equals(kind)) {
            onMultiActionClicked(context, intent);
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
