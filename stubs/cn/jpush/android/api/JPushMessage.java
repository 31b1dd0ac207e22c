// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush): not served by Maven Central, and the real one talks to the maker's push servers.
package cn.jpush.android.api;

/** The result of a tag, alias or mobile-number operation. */
public class JPushMessage {
}
