// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/IDCard/<method>: queryIDCard(cardno) action 1. */
public class IDCard extends API {
    public void queryIDCard(String cardno, APICallback callback) {
        request(1, "queryIDCard", callback, "cardno", cardno);
    }
}
