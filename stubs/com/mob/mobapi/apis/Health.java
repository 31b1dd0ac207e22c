// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Health/<method>: queryHealth(name, page, size) action 1. */
public class Health extends API {
    public void queryHealth(String name, int page, int size, APICallback callback) {
        request(1, "queryHealth", callback, "name", name, "page", page, "size", size);
    }
}
