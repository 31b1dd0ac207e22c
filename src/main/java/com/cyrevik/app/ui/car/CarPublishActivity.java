/*
 * Hosts the form for publishing a car-pool post, using an owner fragment when the intent type is 1
 * and a passenger fragment when it is 2. The toolbar back and the system back both ask the active
 * fragment's checkBack: true finishes at once, false asks the user to confirm leaving. A help icon
 * opens a web page with publishing help, and pause and resume report the screen to analytics.
 */
package com.cyrevik.app.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.utils.ThrottledClickListener;

public class CarPublishActivity extends BaseActivity {

    private CarOwnerFragment ownerFragment;
    private CarPassengerFragment passengerFragment;
    /**
     * Chooses which fragment field is used; for any value other than 1 or 2 no fragment is added
     * and both back paths do nothing.
     */
    private int publishType = 0;

    /**
     * Confirming finishes the activity; cancelling only closes the dialog and leaves the form as
     * it is.
     */
    private void showExitConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("是否退出此次编辑")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CarPublishActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void back(View view) {
        if (publishType == 1) {
            if (ownerFragment.checkBack()) {
                finish();
            } else {
                showExitConfirm();
            }
        } else if (publishType == 2) {
            if (passengerFragment.checkBack()) {
                finish();
            } else {
                showExitConfirm();
            }
        }
    }

    @Override
    public boolean supportSlideBack() {
        // Returns false to the base activity's slide-back query.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (publishType == 1) {
            if (ownerFragment.checkBack()) {
                finish();
            } else {
                showExitConfirm();
            }
        } else if (publishType == 2) {
            if (passengerFragment.checkBack()) {
                finish();
            } else {
                showExitConfirm();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_publish);
        publishType = getIntent().getIntExtra("type", 0);

        if (publishType == 1) {
            // Reuses a fragment already in the container, such as one restored after recreation,
            // so a second copy is not added.
            ownerFragment = (CarOwnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (ownerFragment == null) {
                // Passes the Car from the "data" extra, which may be absent, to build the new
                // fragment.
                ownerFragment = CarOwnerFragment.initInfo((Car) getIntent().getSerializableExtra("data"));
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ownerFragment).commit();
            }
        } else if (publishType == 2) {
            passengerFragment = (CarPassengerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (passengerFragment == null) {
                passengerFragment = CarPassengerFragment.initInfo((Car) getIntent().getSerializableExtra("data"));
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, passengerFragment).commit();
            }
        }

        // The throttled listener's onMultiClick handles the tap that opens the help page in
        // WebViewActivity.
        findViewById(R.id.iv_problem).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CarPublishActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://service.example/wap/about/me_car_pool_c.html");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume to mark the analytics session for this activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
