// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush): not served by Maven Central, and the real one talks to the maker's push servers.
package cn.jpush.android.api;

/** A notification push: its id and its extras (a JSON text). */
public class NotificationMessage {
    public int notificationId;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId + ", notificationExtras='" + notificationExtras + "'}";
    }
}
