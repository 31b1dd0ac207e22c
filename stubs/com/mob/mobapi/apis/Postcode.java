// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Postcode/<method>: postcodeToAddress(code) action 1. */
public class Postcode extends API {
    public void postcodeToAddress(String code, APICallback callback) {
        request(1, "postcodeToAddress", callback, "code", code);
    }
}
