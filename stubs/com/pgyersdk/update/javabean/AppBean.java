// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.update.javabean;

/** An available update, as handed to UpdateManagerListener.onUpdateAvailable. */
public class AppBean {
}
