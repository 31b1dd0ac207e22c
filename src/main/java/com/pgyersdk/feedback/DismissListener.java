package com.pgyersdk.feedback;

import android.content.DialogInterface;

import com.pgyersdk.feedback.ui.FeedbackForm;

class DismissListener implements android.content.DialogInterface.OnDismissListener {

    final FeedbackForm dialog;
    final ColorPicker owner;

    DismissListener(ColorPicker owner, FeedbackForm dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        // Releases the form, hides the overlay (8 is View.GONE), then passes the form to
        // access$3900.
        dialog.release();
        owner.overlayView.setVisibility(8);
        ColorPicker.access$3900(owner, dialog);
    }
}
