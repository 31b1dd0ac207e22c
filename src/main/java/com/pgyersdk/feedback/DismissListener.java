/*
 * Cleans up a ColorPicker and its FeedbackForm when the dialog they belong to closes.
 */
package com.pgyersdk.feedback;

import android.content.DialogInterface;
import android.view.View;

import com.pgyersdk.feedback.ui.FeedbackForm;

class DismissListener implements android.content.DialogInterface.OnDismissListener {

    final FeedbackForm form;
    final ColorPicker owner;

    DismissListener(ColorPicker owner, FeedbackForm form) {
        this.owner = owner;
        this.form = form;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the form, hides the overlay, then passes the form to resetPanel.
        form.release();
        // GONE rather than INVISIBLE, so the overlay also stops taking layout space.
        owner.overlayView.setVisibility(View.GONE);
        ColorPicker.resetPanel(owner, form);
    }
}
