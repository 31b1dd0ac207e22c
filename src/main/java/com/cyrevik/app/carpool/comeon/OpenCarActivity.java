/*
 * Shows the status of an application to open a ride service. findViews reads the launching
 * intent's extras and, by the cate value, sets the title and a pending-review status. Tapping
 * tv_come starts ApplyCar and closes this screen.
 */
package com.cyrevik.app.carpool.comeon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class OpenCarActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView titleText,driverText,comeText;

    private String category,userId,userName,phone;
    private void findViews() {
        // Each extra is null when the sender did not put it; only category affects the display
        // below.
        category = getIntent().getStringExtra("cate");
        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("username");
        phone = getIntent().getStringExtra("tel");

        titleText = (TextView) findViewById(R.id.tv_title);
        comeText = (TextView) findViewById(R.id.tv_come);
        driverText = (TextView) findViewById(R.id.tv_driver);
        comeText.setOnClickListener(this);
        //根据不同的类型区别显示效果
        if ("edc".equals(category)) {
            //顺风车
            driverText.setText("审核中...");
            // Reached for cate "edc". equals is called on the literal, so a null cate falls
            // through both branches and the texts keep their layout values.
            titleText.setText("开通顺风车");
        } else if ("cvu".equals(category)) {
            //快车
            driverText.setText("审核中...");
            titleText.setText("开通快车");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_come:
                Intent intent = new Intent(context,ApplyCar.class);
                // With CLEAR_TOP, an ApplyCar already in the task is brought forward and the
                // activities above it are cleared. finish removes this screen so Back does not
                // return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencar);
        context = this;
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
