// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Dictionary/<method>: queryDictionary(name) action 1. */
public class Dictionary extends API {
    public void queryDictionary(String name, APICallback callback) {
        request(1, "queryDictionary", callback, "name", name);
    }
}
