/*
 * Bottom-anchored dialog with one text field and a send button for writing a comment. onCreate
 * inflates the layout, binds the views and wires the listeners. Send passes non-empty text to the
 * OnCommentListener given at construction and closes the dialog, and the back key from the field
 * also closes it.
 */
package com.cyrevik.app.edite;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.cyrevik.app.R;

public class CommentDialog extends AppCompatDialog {

    /**
     * Called without a null check when send is tapped with text, so it has to be set first; only
     * the public two-argument constructor sets it.
     */
    public OnCommentListener listener;


    private BackEditText commentEdit;
    private Button sendButton;

    protected CommentDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommentDialog(Context context, OnCommentListener listener) {
        this(context, R.style.CustomDialog);
        this.listener = listener;
    }

    private void initListeners() {

        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, clearing the alt-focusable flag and requesting an
                // always-visible soft input lets the keyboard appear for this dialog window.
                if (hasFocus) {
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // The field consumes back before the keyboard sees it, so without this callback back would
        // do nothing while typing; here it closes the dialog.
        commentEdit.setCallBack(new BackEditText.KeyBackListener() {
            @Override
            public void callBack() {
                dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as non-empty, because TextUtils.isEmpty only tests
                // for null or zero length.
                if (!TextUtils.isEmpty(commentEdit.getText().toString())) {
                    listener.getText(commentEdit.getText().toString());
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public interface OnCommentListener {
        void getText(String text);
    }

    private void initView(Context context) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        View view = View
                .inflate(context, R.layout.dialog_comment, null);
        // Views must be found before initListeners runs, since the listeners attach to commentEdit
        // and sendButton.
        findViews(view);
        initListeners();
        setContentView(view);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Full width, with the height fitting the content.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wmlp);
    }

    private void findViews(View view) {
        commentEdit = (BackEditText) view.findViewById(R.id.edit_text);
        sendButton = (Button) view.findViewById(R.id.send);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(getContext());
    }
}
