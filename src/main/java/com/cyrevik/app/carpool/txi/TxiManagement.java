package com.cyrevik.app.carpool.txi;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.comeon.TaxiComeActivity;

/**
 * The taxi driver's own data, opened from TxiHomeActivity with "userid" once no trip is open:
 * the 出租车 application filled from /mobile/taxi, sent for review again when saved.
 */
public class TxiManagement extends TaxiComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.driver_info_title);
        loadProfile(getIntent().getStringExtra("userid"));
    }
}
