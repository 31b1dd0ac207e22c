package com.cyrevik.app.ui.pay;

import android.content.Intent;
import android.os.Bundle;

/**
 * The cashier for local-info, ad, carpool-board and top-up orders: PingCarPayActivity (layout
 * activity_allpay, the xf voucher_payment endpoints) under the name its callers use. Callers hand
 * the paid item's id as "id" and may put "money" and "type" as non-String values, so these are
 * brought to the String extras that PingCarPayActivity reads before it starts.
 */
public class AllPayActivity extends PingCarPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Object money = extras == null ? null : extras.get("money");
        Object type = extras == null ? null : extras.get("type");
        if (money != null) {
            intent.putExtra("money", String.valueOf(money));
        }
        intent.putExtra("type", type == null ? "" : String.valueOf(type));
        if (intent.getStringExtra("infoid") == null) {
            intent.putExtra("infoid", intent.getStringExtra("id"));
        }
        super.onCreate(savedInstanceState);
    }
}
