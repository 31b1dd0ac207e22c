/*
 * Turns result messages posted on the given looper into a toast and then finishes the dialog.
 */
package com.pgyersdk.feedback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pgyersdk.PgyerProvider;
import com.pgyersdk.res.StringResources;

class FeedbackHandler extends Handler {

    final FeedbackDialog dialog;

    FeedbackHandler(FeedbackDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message message) {
        // Only code 20001 calls onSubmitted; 20001 and 20002 each show their own toast, and any
        // other code shows nothing.
        switch (message.what) {
            case 20001:
                dialog.onSubmitted();
                Toast.makeText(PgyerProvider.context, StringResources.get(1058),
                        Toast.LENGTH_SHORT).show();
                break;

            case 20002:
                Toast.makeText(PgyerProvider.context, StringResources.get(1059),
                        Toast.LENGTH_SHORT).show();
                break;

        }
        // Reached for every message, so the dialog is finished even for unknown codes.
        dialog.finish();
    }
}
