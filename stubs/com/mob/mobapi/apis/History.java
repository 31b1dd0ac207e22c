// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/History/<method>: queryHistory(day) action 1. */
public class History extends API {
    public void queryHistory(String day, APICallback callback) {
        request(1, "queryHistory", callback, "day", day);
    }
}
