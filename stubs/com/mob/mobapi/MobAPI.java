// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobAPI {
    private static final Map<String, API> apis = new HashMap<String, API>();
    static volatile String appKey;

    public static void initSDK(Context context, String appKey) {
        MobAPI.appKey = appKey;
    }

    /** The query class com.mob.mobapi.apis.<name> (one instance each), or null if there is none. */
    public static synchronized API getAPI(String name) {
        API api = apis.get(name);
        if (api == null) {
            try {
                api = (API) Class.forName("com.mob.mobapi.apis." + name).newInstance();
            } catch (Exception e) {
                return null;
            }
            apis.put(name, api);
        }
        return api;
    }
}
