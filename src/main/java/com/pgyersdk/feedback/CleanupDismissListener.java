/*
 * When the feedback dialog closes, finishes the feedback flow, clears the draft held by the form
 * and releases the form.
 */
package com.pgyersdk.feedback;

import android.content.DialogInterface;

import com.pgyersdk.feedback.ui.FeedbackForm;

class CleanupDismissListener implements android.content.DialogInterface.OnDismissListener {

    final FeedbackDialog feedback;
    final FeedbackForm form;

    CleanupDismissListener(FeedbackDialog feedback, FeedbackForm form) {
        this.feedback = feedback;
        this.form = form;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        feedback.finish();
        FeedbackDialog.clearDraft(feedback, form);
        dialog.dismiss();
        // Released last so clearDraft still gets the form before it is freed.
        form.release();
    }
}
