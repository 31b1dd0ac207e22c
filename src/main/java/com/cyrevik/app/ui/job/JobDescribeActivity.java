/*
 * Collects a job description and returns it to the caller as the "result" extra with RESULT_OK.
 */
package com.cyrevik.app.ui.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

/**
 * 岗位描述
 */
public class JobDescribeActivity extends BaseActivity {

    private EditText contentEdit;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_describe);

        contentEdit = (EditText) findViewById(R.id.et_content);
        confirmButton = (Button) findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 11 to 799 characters because both bounds are exclusive. Exactly 10 or
                // exactly 800 characters shows the format toast and keeps the screen open.
                if (contentEdit.getText().length() > 10 && contentEdit.getText().length() < 800) {
                    setResult(RESULT_OK, new Intent().putExtra("result",contentEdit.getText().toString()));
                    finish();
                } else {
                    Toast.makeText(JobDescribeActivity.this,"岗位描述格式不正确",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
