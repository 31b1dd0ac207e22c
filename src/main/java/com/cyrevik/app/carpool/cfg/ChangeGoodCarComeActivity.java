package com.cyrevik.app.carpool.cfg;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.comeon.GoodCarComeActivity;

/**
 * The van owner's own data, opened from GdsHomeActivity: the 货车 application filled from
 * /mobile/goodsvan, sent for review again when saved.
 */
public class ChangeGoodCarComeActivity extends GoodCarComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.driver_info_title);
        loadProfile(getIntent().getStringExtra("userid"));
    }
}
