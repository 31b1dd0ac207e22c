// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Calendar/<method>: queryCalendar(date) action 1. */
public class Calendar extends API {
    public void queryCalendar(String date, APICallback callback) {
        request(1, "queryCalendar", callback, "date", date);
    }
}
