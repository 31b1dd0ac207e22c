// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Idiom/<method>: queryIdiom(name) action 1. */
public class Idiom extends API {
    public void queryIdiom(String name, APICallback callback) {
        request(1, "queryIdiom", callback, "name", name);
    }
}
