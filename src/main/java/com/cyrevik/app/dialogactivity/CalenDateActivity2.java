package com.cyrevik.app.dialogactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the travel date of a coach ticket, today or later. The date goes back under "data" as
 * yyyy-MM-dd, the form BuyTicketActivity joins with the line's departure time.
 */
public class CalenDateActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendate2);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        calendarView.setMinDate(today.getTimeInMillis());
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                setResult(RESULT_OK, new Intent().putExtra("data", date));
                finish();
            }
        });
    }
}
