/*
 * On confirm, submits the form's contact, content, checkbox state and attachment, with the shared
 * screenshot path, then closes the dialog.
 */
package com.pgyersdk.feedback;

import android.content.DialogInterface;

import com.pgyersdk.feedback.ui.FeedbackForm;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    final FeedbackDialog feedback;
    final FeedbackForm form;

    ConfirmClickListener(FeedbackDialog feedback, FeedbackForm form) {
        this.feedback = feedback;
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The static attachment is the one passed to submit, so it is refreshed from the form
        // first.
        FeedbackDialog.attachment = form.attachment;
        feedback.submit(form.getContactEdit().getText().toString(), form.getContentEdit().getText().toString(), FeedbackDialog.screenshotPath, FeedbackDialog.attachment, Boolean.valueOf(form.getCheckBox().isChecked()));
        dialog.dismiss();
    }
}
