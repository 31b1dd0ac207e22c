// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/MobileLucky/<method>: queryMobileLucky(mobile) action 1. */
public class MobileLucky extends API {
    public void queryMobileLucky(String mobile, APICallback callback) {
        request(1, "queryMobileLucky", callback, "mobile", mobile);
    }
}
