// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Horoscope/<method>: queryHoroscope(date, hour) action 1. */
public class Horoscope extends API {
    public void queryHoroscope(String date, String hour, APICallback callback) {
        request(1, "queryHoroscope", callback, "date", date, "hour", hour);
    }
}
