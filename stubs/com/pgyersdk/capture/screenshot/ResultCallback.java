// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.capture.screenshot;

import android.net.Uri;

public interface ResultCallback {
    void onSuccess(Uri uri);

    void onFail(Throwable throwable);
}
