/*
 * Only calls super.onCreate; it sets no content view and adds no behavior.
 */
package com.cyrevik.app.ui;

import android.os.Bundle;

import com.cyrevik.app.activity.BaseActivity;

public class MoneyTradeActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
