// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush): not served by Maven Central, and the real one talks to the maker's push servers.
package cn.jpush.android.api;

/** A custom (in-app) message push. */
public class CustomMessage {
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
