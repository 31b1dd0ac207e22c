// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.update;

import android.app.AlertDialog;
import android.content.Context;

/** The "new version" dialog: download (UpdateInfo.downloadUrl) or cancel. */
public class UpdatePrompt extends AlertDialog {
    public UpdatePrompt(Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DownloadClickListener(this));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new CancelClickListener(this));
    }
}
