// Stand-in for cn.qqtheme.framework:WheelPicker (DatePicker), not served by Maven Central.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;

/** Year / month / day wheels in a dialog; the picked date goes to the listener as "1990", "05", "09". */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int startYear = 1970;
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** month and day count from 1. Unset, today is selected. */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar today = Calendar.getInstance();
        final NumberPicker year = PickerDialog.wheel(activity, startYear, endYear,
                selectedYear != 0 ? selectedYear : today.get(Calendar.YEAR));
        final NumberPicker month = PickerDialog.wheel(activity, 1, 12,
                selectedMonth != 0 ? selectedMonth : today.get(Calendar.MONTH) + 1);
        final NumberPicker day = PickerDialog.wheel(activity, 1, daysIn(year.getValue(), month.getValue()),
                selectedDay != 0 ? selectedDay : today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day.setMaxValue(daysIn(year.getValue(), month.getValue()));
            }
        };
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
        PickerDialog.show(activity, true, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(year.getValue()),
                            PickerDialog.twoDigits(month.getValue()), PickerDialog.twoDigits(day.getValue()));
                }
            }
        }, year, month, day);
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
