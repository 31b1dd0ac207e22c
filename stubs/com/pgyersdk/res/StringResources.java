// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.res;

/** Same texts as com.pgyersdk.resource.StringResources. */
public class StringResources {
    public static String get(int id) {
        return com.pgyersdk.resource.StringResources.getString(id);
    }
}
