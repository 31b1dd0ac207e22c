// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Marriage/<method>: queryMarriage(manDate, manHour, womanDate, womanHour) action 1. */
public class Marriage extends API {
    public void queryMarriage(String manDate, String manHour, String womanDate, String womanHour, APICallback callback) {
        request(1, "queryMarriage", callback, "manDate", manDate, "manHour", manHour, "womanDate", womanDate, "womanHour", womanHour);
    }
}
