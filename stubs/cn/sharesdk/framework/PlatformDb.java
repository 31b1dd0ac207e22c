// Stand-in for ShareSDK (Mob): not served by Maven Central, and the real one signs in and shares through the vendors' servers and apps.
package cn.sharesdk.framework;

import java.util.HashMap;

/** The signed-in account of a platform. Nobody signs in here, so every value is null until put (as a sign-in would). */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<String, String>();

    PlatformDb() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }
}
