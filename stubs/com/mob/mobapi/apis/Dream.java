// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Dream/<method>: queryDream(name, page, size) action 1. */
public class Dream extends API {
    public void queryDream(String name, int page, int size, APICallback callback) {
        request(1, "queryDream", callback, "name", name, "page", page, "size", size);
    }
}
