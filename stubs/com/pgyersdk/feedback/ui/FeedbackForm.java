// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.feedback.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

/** The feedback form: content, contact, a "send device info" box and an optional attachment. */
public class FeedbackForm extends LinearLayout {
    public File attachment;
    private final EditText contentEdit;
    private final EditText contactEdit;
    private final CheckBox checkBox;

    public FeedbackForm(Context context) {
        super(context);
        setOrientation(VERTICAL);
        contentEdit = new EditText(context);
        contactEdit = new EditText(context);
        checkBox = new CheckBox(context);
        addView(contentEdit);
        addView(contactEdit);
        addView(checkBox);
    }

    public EditText getContentEdit() {
        return contentEdit;
    }

    public EditText getContactEdit() {
        return contactEdit;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /** Clears the form and drops the attachment. */
    public void release() {
        contentEdit.setText("");
        contactEdit.setText("");
        checkBox.setChecked(false);
        attachment = null;
    }
}
