// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/TrainTickets/<method>: queryByStationToStation(start, end) action 1. */
public class TrainTickets extends API {
    public void queryByStationToStation(String start, String end, APICallback callback) {
        request(1, "queryByStationToStation", callback, "start", start, "end", end);
    }
}
