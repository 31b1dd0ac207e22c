// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush): not served by Maven Central, and the real one talks to the maker's push servers.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records what the app asks of the push service (init, alias and tags) in readable static state.
 * No server is contacted; pushes reach the app as broadcasts to its JPushMessageReceiver (see that
 * class). resumePush and the onResume/onPause statistics calls do nothing here.
 */
public class JPushInterface {
    /** True once init(Context) has run. */
    public static volatile boolean initialized;
    /** The alias and tags last set; null until set. */
    public static volatile String alias;
    public static volatile Set<String> tags;

    public static void init(Context context) {
        initialized = true;
    }

    /** Records the alias and tags, then reports success (code 0) to the callback. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    public static void resumePush(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
