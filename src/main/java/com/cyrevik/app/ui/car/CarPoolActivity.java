/*
 * Search form for car pool listings: two text fields hold start and destination, and a two-button
 * radio group sets type to 1 or 2. The search button checks that both fields have at least two
 * characters, then opens CarPoolListActivity with type, start and end as extras. onResume and
 * onPause report the page to MobclickAgent under the inherited title.
 */
package com.cyrevik.app.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.utils.DialogUtils;

/**
 * 拼车模块
 */
public class CarPoolActivity extends BaseActivity {

    private EditText startEdit, endEdit;
    private RadioGroup typeGroup;
    /**
     * Starts at 2 to match the radio checked in initViews; check() runs before the listener is
     * attached, so the listener does not set type for the initial state.
     */
    private int type = 2;

    private void initViews() {
        startEdit = (EditText) findViewById(R.id.et_start);
        endEdit = (EditText) findViewById(R.id.et_end);
        typeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        typeGroup.check(R.id.btn_radio2);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Any other checked id leaves type unchanged.
                switch (checkedId) {
                    case R.id.btn_radio1:
                        type = 1;
                        break;
                    case R.id.btn_radio2:
                        type = 2;
                        break;
                }
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // length() counts UTF-16 chars, so any two characters pass, for example "AB", not
                // only two Chinese characters.
                if (startEdit.getText().toString().length() < 2 || endEdit.getText().toString().length() < 2) {
                    DialogUtils.showErrorDialog(CarPoolActivity.this, "出发地或目的地不可少于两个汉字");
                } else {
                    startActivity(new Intent(CarPoolActivity.this, CarPoolListActivity.class)
                            .putExtra("type", type)
                            .putExtra("start", startEdit.getText().toString())
                            .putExtra("end", endEdit.getText().toString()));
                }
            }
        });
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_pool);
        // Set here because onResume, which runs after onCreate, passes title to onPageStart.
        title = "HomeCarFast";
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page under the same title that onResume started, so each start is paired with
        // an end.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
