package com.cyrevik.app.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrevik.app.R;

/**
 * The cashier for rides, ride-board posts and promotion fees: PayTicketActivity (the cabs
 * /mobile/order/payment endpoints, keyed by the order number) without the ticket count and date,
 * which these orders do not have. A missing "type" becomes "" so the pay-type checks after payment
 * have a value to compare.
 */
public class PayCarMesgActivity extends PayTicketActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra("type") == null) {
            intent.putExtra("type", "");
        }
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_peoplenumber).setVisibility(View.GONE);
        findViewById(R.id.tv_data).setVisibility(View.GONE);
    }
}
