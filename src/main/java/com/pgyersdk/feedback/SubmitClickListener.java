/*
 * On click, copies the form's attachment into the shared static field, shows a toast when the form
 * holds any input, deletes the captured screenshot file and dismisses the dialog without
 * submitting.
 */
package com.pgyersdk.feedback;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pgyersdk.PgyerProvider;
import com.pgyersdk.capture.FileUtils2;
import com.pgyersdk.res.StringResources;
import com.pgyersdk.util.StringUtils;
import com.pgyersdk.feedback.ui.FeedbackForm;

class SubmitClickListener implements android.content.DialogInterface.OnClickListener {

    final FeedbackDialog feedback;
    final FeedbackForm form;

    SubmitClickListener(FeedbackDialog feedback, FeedbackForm form) {
        this.feedback = feedback;
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FeedbackDialog.attachment = form.attachment;
        // Any one of these is enough: content text, an attachment, or contact text; the contact
        // text is trimmed before the check but the content is not.
        if (!StringUtils.isEmpty(form.getContentEdit().getText().toString())
                || FeedbackDialog.attachment != null
                || !StringUtils.isEmpty(form.getContactEdit().getText().toString().trim())) {
            Toast.makeText(PgyerProvider.context, StringResources.get(1056), Toast.LENGTH_SHORT).show();
        }

        // Skipped when no screenshot was taken; the path stays in the static field after the file
        // is deleted.
        if (FeedbackDialog.screenshotPath != null)
            FileUtils2.deleteFile(FeedbackDialog.screenshotPath);
        dialog.dismiss();
    }
}
