package com.cyrevik.app.carpool.freecar;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.comeon.FreeCarComeActivity;

/**
 * The carpool driver's own data (name, mobile, plate, car model), opened from FreeCarHomeActivity
 * once no line is active: the 顺风车 application filled from /mobile/carpool, sent for review again
 * when saved.
 */
public class FreeManagementActivity extends FreeCarComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.driver_info_title);
        loadProfile(getIntent().getStringExtra("userid"));
    }
}
