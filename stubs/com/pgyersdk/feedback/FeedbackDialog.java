// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.feedback;

import android.os.Looper;
import android.os.Message;

import com.pgyersdk.feedback.ui.FeedbackForm;

import java.io.File;

/**
 * The shake-feedback flow: capture the screen, show the form, submit. The screen cannot be
 * captured without the SDK's capture service, so takeScreenshot reports a failure and the flow
 * ends; a submission cannot reach the maker's server and ends as "not sent".
 */
public class FeedbackDialog {
    /** The draft: the captured screen's file path and the form's attachment. */
    static String screenshotPath;
    static File attachment;

    private Listener listener;

    public interface Listener {
        void onCaptured();

        void onReset();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void takeScreenshot() {
        new ScreenshotCallback(this).onFail(new IllegalStateException("screen capture is not available"));
    }

    /** Shows the form for the captured screen; there is never one here, so the flow ends. */
    void showDialog() {
        finish();
    }

    void submit(String contact, String content, String screenshot, File file, Boolean includeDeviceInfo) {
        Message message = Message.obtain();
        message.what = 20002;
        new FeedbackHandler(this, Looper.getMainLooper()).sendMessage(message);
    }

    void onSubmitted() {
        screenshotPath = null;
        attachment = null;
    }

    /** Ends the flow: the shake listener goes back to detecting. */
    void finish() {
        if (listener != null) {
            listener.onReset();
        }
    }

    /** After the form closes: the draft is dropped. */
    static void clearDraft(FeedbackDialog feedback, FeedbackForm form) {
        screenshotPath = null;
        attachment = null;
    }
}
