/*
 * On success, stores the screenshot path in the shared static field and shows the dialog; on
 * failure, finishes the flow and logs the error.
 */
package com.pgyersdk.feedback;

import android.net.Uri;

import com.pgyersdk.capture.screenshot.ResultCallback;
import com.pgyersdk.util.Logger;

class ScreenshotCallback implements ResultCallback {

    final FeedbackDialog dialog;

    ScreenshotCallback(FeedbackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Uri uri) {
        // Kept static so the dialog's click listeners can later submit or delete it.
        FeedbackDialog.screenshotPath = uri.getPath();
        dialog.showDialog();
    }

    @Override
    public void onFail(Throwable throwable) {
        dialog.finish();
        Logger.error("PgyerSDK", "Take screen shot failed", throwable);
    }
}
