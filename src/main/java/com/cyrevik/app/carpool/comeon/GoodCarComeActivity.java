package com.cyrevik.app.carpool.comeon;

import android.os.Bundle;

import com.cyrevik.app.R;

/**
 * 货车车主入驻 (gds): FreeCarComeActivity's application form with the van type in place of the car
 * model, sent for review to /mobile/goodsvan/audit.
 */
public class GoodCarComeActivity extends FreeCarComeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_goodcarcome;
        service = "goodsvan";
        super.onCreate(savedInstanceState);
    }
}
