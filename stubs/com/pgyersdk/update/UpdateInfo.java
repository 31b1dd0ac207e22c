// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.update;

/** The update found by the last check. */
public class UpdateInfo {
    public static String downloadUrl;
}
