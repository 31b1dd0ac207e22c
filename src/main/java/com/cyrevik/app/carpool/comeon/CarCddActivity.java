package com.cyrevik.app.carpool.comeon;

import android.os.Bundle;

import com.cyrevik.app.R;

/**
 * 代驾司机入驻 (cdd): FreeCarComeActivity's application form with the driving experience in place
 * of plate and car model, sent for review to /mobile/driver/audit.
 */
public class CarCddActivity extends FreeCarComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_carcdd;
        service = "driver";
        super.onCreate(savedInstanceState);
    }
}
