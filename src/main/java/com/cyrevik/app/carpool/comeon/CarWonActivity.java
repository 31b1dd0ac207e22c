package com.cyrevik.app.carpool.comeon;

import android.os.Bundle;

import com.cyrevik.app.R;

/**
 * 快车车主入驻 (cvu): FreeCarComeActivity's application form, sent for review to /mobile/vehicle/audit.
 */
public class CarWonActivity extends FreeCarComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_carwon;
        service = "vehicle";
        super.onCreate(savedInstanceState);
    }
}
