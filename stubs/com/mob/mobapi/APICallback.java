// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi;

import java.util.Map;

public interface APICallback {
    void onSuccess(API api, int action, Map<String, Object> result);

    void onError(API api, int action, Throwable details);
}
