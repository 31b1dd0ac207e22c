package com.cyrevik.app.carpool.vehicle;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.comeon.CarWonActivity;

/**
 * The express-car driver's own data, opened from VehicleHomeActivity with "userid": the 快车
 * application filled from /mobile/vehicle, sent for review again when saved.
 */
public class VehicleManagement extends CarWonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.driver_info_title);
        loadProfile(getIntent().getStringExtra("userid"));
    }
}
