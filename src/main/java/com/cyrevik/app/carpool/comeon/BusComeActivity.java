package com.cyrevik.app.carpool.comeon;

import android.content.Intent;
import android.os.Bundle;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.bus.BusLineActivity;
import com.cyrevik.app.domain.Bus_bean;

import java.util.Map;

/**
 * 客车入驻 (rbs): the coach operator's application. The form (contact, mobile, plate, coach type)
 * becomes a Bus_bean for BusLineActivity with classtype "1", where the operator adds the line and
 * both go to /mobile/coach/audit.
 */
public class BusComeActivity extends FreeCarComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_buscome;
        service = "coach";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void submit(Map<String, String> values) {
        Bus_bean bus = new Bus_bean();
        bus.setName(values.get("name"));
        bus.setMobile(values.get("mobile"));
        bus.setPlates(values.get("plates"));
        bus.setCoachtype(values.get("coachtype"));
        startActivity(new Intent(this, BusLineActivity.class).putExtra("classtype", "1").putExtra("bus_bean", bus));
        finish();
    }
}
