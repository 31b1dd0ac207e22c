// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Lottery/<method>: queryLotteryResults(name, period) action 1; queryLotteryList() action 2. */
public class Lottery extends API {
    public void queryLotteryResults(String name, String period, APICallback callback) {
        request(1, "queryLotteryResults", callback, "name", name, "period", period);
    }

    public void queryLotteryList(APICallback callback) {
        request(2, "queryLotteryList", callback);
    }
}
