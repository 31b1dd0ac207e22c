package com.cyrevik.app.carpool.driver;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.comeon.CarCddActivity;

/**
 * The designated driver's own data, opened from DriverHomeActivity with "userid" once no trip
 * is open: the 代驾 application filled from /mobile/driver, sent for review again when saved.
 */
public class DriverManagementActivity extends CarCddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.driver_info_title);
        loadProfile(getIntent().getStringExtra("userid"));
    }
}
