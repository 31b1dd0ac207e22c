// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.api;

import com.pgyersdk.PgyerProvider;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    /** The fields every request carries (the app's package when known); callers add their own. */
    public static Map<String, String> build() {
        Map<String, String> params = new HashMap<String, String>();
        if (PgyerProvider.context != null) {
            params.put("appPackage", PgyerProvider.context.getPackageName());
        }
        return params;
    }
}
