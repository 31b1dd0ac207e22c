// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.crash;

/** Crash reports go to the maker's servers, so registering reports nothing here. */
public class PgyCrashManager {
    public static void register() {
    }
}
