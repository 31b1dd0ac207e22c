/*
 * Collects a link and an optional description, then hands them back to the calling screen as a
 * LinkContent extra named "linkContent" with result code 2001. onOK validates the input, builds
 * the result and finishes the activity.
 */
package com.cyrevik.app.ui.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.LinkContent;

/**
 * 链接
 */


public class ForumLinkActivity extends BaseActivity {
    private EditText linkEditText;
    private EditText descEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_link);
        linkEditText = (EditText) findViewById(R.id.et_txteditor_linked);
        descEditText = (EditText) findViewById(R.id.et_txteditor_desc);
    }

    /**
     * An empty link only shows a toast and keeps the screen open. A blank description falls back
     * to the link_address string as the title.
     */
    public void onOK(View view) {
        if (TextUtils.isEmpty(linkEditText.getText().toString())) {
            Toast.makeText(this, getString(R.string.link_dont_null), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Intent intent = new Intent();
        LinkContent linkContent = new LinkContent();
        linkContent.setTitle(TextUtils.isEmpty(descEditText.getText().toString()) ? getString(R.string.link_address) : descEditText.getText().toString());
        linkContent.setLink(linkEditText.getText().toString());
        intent.putExtra("linkContent", linkContent);
        // Callers must match result code 2001 rather than RESULT_OK to read the link.
        setResult(2001, intent);
        finish();
    }
}
