/*
 * Shows a merchant sign-up form: onCreate sets the layout, then findViews binds a radio group, a
 * merchant type label and four text inputs. findViews preselects the first radio button and
 * registers the activity itself as listener for the radio group and for the merchant type and
 * location rows, so selection changes arrive in onCheckedChanged and taps on those rows arrive in
 * onClick.
 */
package com.cyrevik.app.carpool.comeon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class MerchantsComeActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    private RelativeLayout merchantTypeLayout;
    private LinearLayout locationLayout;
    private TextView merchantTypeText;
    private EditText merchantNameInput,locationInput,hostNameInput,phoneInput;
    private RadioGroup typeRadioGroup;
    private Context context;

    private void findViews() {
        merchantTypeLayout = (RelativeLayout) findViewById(R.id.rl_mertype);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        merchantTypeText = (TextView) findViewById(R.id.tv_mertype);
        merchantNameInput = (EditText) findViewById(R.id.et_mername);
        locationInput = (EditText) findViewById(R.id.et_location);
        hostNameInput = (EditText) findViewById(R.id.et_zhutiname);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        typeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        // Checking rb1 before the listener is attached means this initial selection is not
        // delivered to onCheckedChanged.
        typeRadioGroup.check(R.id.rb1);
        typeRadioGroup.setOnCheckedChangeListener(this);

        merchantTypeLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb1:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_mertype:
                break;
            case R.id.ll_location:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantscome);
        context = this;
        // findViews must run after setContentView, because findViewById searches the inflated
        // layout and returns null before it exists, which would fail at the first call on a view.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
