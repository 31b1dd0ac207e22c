// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Mobile/<method>: phoneNumberToAddress(phone) action 1. */
public class Mobile extends API {
    public void phoneNumberToAddress(String phone, APICallback callback) {
        request(1, "phoneNumberToAddress", callback, "phone", phone);
    }
}
