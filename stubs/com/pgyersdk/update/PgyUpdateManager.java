// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.update;

import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.PgyerProvider;

public class PgyUpdateManager {
    /** Hands the download link to the system (a browser or download app). */
    public static void downLoadApk(String url) {
        if (url == null || PgyerProvider.context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PgyerProvider.context.startActivity(intent);
    }
}
