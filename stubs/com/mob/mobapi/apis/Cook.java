// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi.apis;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;

/** GET /mobapi/Cook/<method>: searchMenu(cid, name, page, size) action 1. */
public class Cook extends API {
    public void searchMenu(String cid, String name, int page, int size, APICallback callback) {
        request(1, "searchMenu", callback, "cid", cid, "name", name, "page", page, "size", size);
    }
}
