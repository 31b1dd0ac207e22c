/*
 * Offers two buttons that each open CarPublishActivity with a "type" extra, 1 for the owner button
 * and 2 for the passenger button, and then finish this screen. Page analytics are bracketed by
 * onResume and onPause, with the title set in onCreate used as the page name.
 */
package com.cyrevik.app.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

//车辆发布
public class CarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        // Set here so that onResume, which runs after onCreate, and onPause both pass the same
        // page name to onPageStart and onPageEnd.
        title = "PublishCar";
        findViewById(R.id.btn_owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CarActivity.this, CarPublishActivity.class)
                        .putExtra("type", 1));
                // Finishing removes this chooser from the back stack, so pressing back on the
                // publish screen does not return here.
                finish();
            }
        });
        findViewById(R.id.btn_passenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CarActivity.this, CarPublishActivity.class)
                        .putExtra("type", 2));
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
