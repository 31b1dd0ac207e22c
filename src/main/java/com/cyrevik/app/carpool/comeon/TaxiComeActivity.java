package com.cyrevik.app.carpool.comeon;

import android.os.Bundle;

import com.cyrevik.app.R;

/**
 * 出租车司机入驻 (txi): FreeCarComeActivity's application form, sent for review to /mobile/taxi/audit.
 */
public class TaxiComeActivity extends FreeCarComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_taxicome;
        service = "taxi";
        super.onCreate(savedInstanceState);
    }
}
