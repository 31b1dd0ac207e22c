/*
 * Shows a dimmed, full-screen popup with day, hour and minute wheels for picking a time from today
 * onward, and hands the picked labels to a listener. The constructor inflates the layout and can
 * hide the day column. It then calls initData to fill the label arrays and the selected* defaults,
 * wraps each array in a StringItemAdapter, and attaches the wheel listeners. Each change listener
 * keeps one selected* field in step with the centred label and enlarges that label through
 * setTextviewSize. On confirm, onClick reports the current year and the three selected strings;
 * any tap other than one on the content panel closes the popup.
 */
package com.cyrevik.app.wheelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * 时间选取
 */

public class DateTimePopupWindow extends PopupWindow implements View.OnClickListener {

    private View dateRootView;
    // 日期轮
    private WheelView wheelDay;
    // 小时轮
    private WheelView wheelHour;
    // 分钟轮
    private WheelView wheelMinute;

    /**
     * Passed to every StringItemAdapter as its last two arguments; setTextviewSize itself uses the
     * fixed sizes 16 and 14 instead.
     */
    private int textSizeLarge = 14;
    private int textSizeSmall = 12;

    /**
     * Filled by initData from the calendar's time at construction: yearText holds the digits of
     * the year, and the rest are zero-padded two-digit strings, e.g. March at 07:xx gives
     * monthText "03", nextMonthText "04" and hourText "07"; minuteText is always "00".
     */
    private String yearText;
    private String nextMonthText;
    private String monthText;
    private String dayText;
    private String hourText;
    private String minuteText;

    // 选择的时间
    private String selectedDate;
    /**
     * Like selectedDate, these hold full labels such as "09时" and "30分". They start from
     * initData's defaults, are overwritten only by the wheels' change listeners, and are sent by
     * onClick as they stand, so an untouched wheel reports its default.
     */
    private String selectedHour;
    private String selectedMinute;

    /**
     * Read only by initData during construction, so every label reflects the moment the popup was
     * created, not when it is shown.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Label arrays built by initData; each adapter indexes straight into one, so a wheel position
     * is an array index.
     */
    private String[] minutes;
    private String[] hours;
    private String[] days;

    private StringItemAdapter minuteAdapter;
    private StringItemAdapter hourAdapter;
    private StringItemAdapter dayAdapter;

    private Context context;

    /** 确定 */
    private TextView sureButton;
    /** 取消 */
    private TextView cancelButton;

    private View dateContentView;
    private View outsideView;

    private LinearLayout dayContainer;
    private LinearLayout hourContainer;
    private LinearLayout minuteContainer;

    /**
     * Equivalent to passing showDays as true, so all three wheels are shown.
     */
    public DateTimePopupWindow(Context context) {
        this(context, true);
    }

    /**
     * 时间分钟选择
     *
     * @param context
     * @param showDays 是否显示日期选择
     */
    public DateTimePopupWindow(Context context, boolean showDays) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.select_date_pop_layout, null);
        outsideView = view.findViewById(R.id.viewoutside);
        wheelDay = (WheelView) view.findViewById(R.id.wv_date_day);
        wheelHour = (WheelView) view.findViewById(R.id.wv_date_hour);
        wheelMinute = (WheelView) view.findViewById(R.id.wv_date_minute);
        dateRootView = view.findViewById(R.id.select_date);
        dateContentView = view.findViewById(R.id.select_date_child);
        sureButton = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

        dayContainer = (LinearLayout) view.findViewById(R.id.day_container);
        hourContainer = (LinearLayout) view.findViewById(R.id.hour_container);
        minuteContainer = (LinearLayout) view.findViewById(R.id.minute_container);

        // Only the day column is toggled; hour and minute are visible either way. With the day
        // column hidden, selectedDate still holds today's label and is still reported.
        if (showDays) {
            dayContainer.setVisibility(View.VISIBLE);
            hourContainer.setVisibility(View.VISIBLE);
            minuteContainer.setVisibility(View.VISIBLE);
        } else {
            dayContainer.setVisibility(View.GONE);
            hourContainer.setVisibility(View.VISIBLE);
            minuteContainer.setVisibility(View.VISIBLE);
        }

        // The content fills the whole window over a translucent backdrop, and the window is made
        // focusable so it takes input focus while shown.
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // 半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // The content panel is registered so that onClick can recognise taps on it and leave the
        // popup open.
        dateContentView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        outsideView.setOnClickListener(this);

        // Must run before the adapters are built: days, hours, minutes, hourText and minuteText
        // stay null until initData fills them, and parseInt would fail on null.
        initData();
        // Index 0 of days is today's label, matching the default selectedDate.
        dayAdapter = new StringItemAdapter(context, days, 0, textSizeLarge,
                textSizeSmall);
        wheelDay.setVisibleItems(5);
        wheelDay.setViewAdapter(dayAdapter);
        wheelDay.setCurrentItem(0);

        // Because hours runs 00..23, the current hour is also its index, e.g. 14:xx selects "14时",
        // matching the default selectedHour.
        hourAdapter = new StringItemAdapter(context, hours, Integer.parseInt(hourText),
                textSizeLarge, textSizeSmall);
        wheelHour.setVisibleItems(5);
        wheelHour.setViewAdapter(hourAdapter);
        wheelHour.setCurrentItem(Integer.parseInt(hourText));

        // minuteText is always "00", so both the adapter's current value and the wheel position
        // are 0, i.e. "00分".
        minuteAdapter = new StringItemAdapter(context, minutes, Integer.parseInt(minuteText),
                textSizeLarge, textSizeSmall);
        wheelMinute.setVisibleItems(5);
        wheelMinute.setViewAdapter(minuteAdapter);
        wheelMinute.setCurrentItem(0);

        // Change listeners store the centred label and enlarge it; the scroll-finished listeners
        // only re-apply the sizes once the wheel has settled, without touching the selection.
        wheelDay.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                selectedDate = currentText;
                setTextviewSize(currentText, dayAdapter);

            }
        });

        wheelDay.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());

                setTextviewSize(currentText, dayAdapter);
            }
        });

        wheelHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                selectedHour = currentText;
                setTextviewSize(currentText, hourAdapter);
            }
        });

        wheelHour.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, hourAdapter);

            }
        });

        wheelMinute.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                selectedMinute = currentText;
                setTextviewSize(currentText, minuteAdapter);

            }
        });

        wheelMinute.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, minuteAdapter);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 获取当前时间
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get 1..12.
        int currnetMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // 天数需要对数组下标处理
        int dayIndex = currentDay - 1;
        yearText = String.valueOf(currentYear);
        // December wraps the following month's label to "01".
        if (currnetMonth == 12) {
            nextMonthText = "01";
        } else {
            nextMonthText = (currnetMonth + 1 < 10 ? "0" : "") + String.valueOf(currnetMonth + 1);
        }
        monthText = (currnetMonth < 10 ? "0" : "") + String.valueOf(currnetMonth);
        dayText = (currentDay < 10 ? "0" : "") + String.valueOf(currentDay);

        // Defaults match the wheels' starting positions: today's date, the current hour, and "00分"
        // whatever the current minute is.
        selectedDate = monthText + "月" + dayText + "日";

        hourText = (currentHour < 10 ? "0" : "") + String.valueOf(currentHour);
        selectedHour = hourText + "时";

        minuteText = "00";
        selectedMinute = "00分";


        // 先生成年月日的数组
        int n = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The clone leaves calendar untouched. Moving to day 1 before adding a month keeps the
        // clone inside the following month even on the 29th to 31st, so nextMonthMax is that
        // month's real length.
        Calendar nextMonth = (Calendar) calendar.clone();
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        int nextMonthMax = nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The list holds n entries starting at today and spills into the following month; if the
        // spill would run past that month's last day, the length shrinks. Example: January 31 with
        // a 28-day February gives 31 - max(0, 30 - 28) = 29 entries, "01月31日" then
        // "02月01日".."02月28日". On January 15 the max is 0, so all 31 entries are used, ending at
        // "02月15日".
        days = new String[n - Math.max(0, currentDay - 1 - nextMonthMax)];
        int nextMonthDayCount = 0;
        for (int i = 0; i < days.length; i++) {
            // dayIndex begins at today minus one, so the first pass yields today; once it passes
            // n, the labels switch to nextMonthText and count up from 01.
            dayIndex++;
            if (dayIndex <= n) {
                days[i] = monthText + "月" + (dayIndex < 10 ? "0" : "") + String.valueOf(dayIndex) + "日";
            } else {
                nextMonthDayCount++;
                days[i] = nextMonthText + "月" + (nextMonthDayCount < 10 ? "0" : "") + String.valueOf(nextMonthDayCount) + "日";
            }
        }


        // 24 labels from 00时 to 23时, zero-padded below 10, so each index equals its hour.
        hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours[i] = "0" + i + "时";
            } else {
                hours[i] = i + "时";
            }
        }


        // Minutes come only in 10-minute steps: six labels from 00分 to 50分.
        minutes = new String[6];
        minutes[0] = "00分";
        minutes[1] = "10分";
        minutes[2] = "20分";
        minutes[3] = "30分";
        minutes[4] = "40分";
        minutes[5] = "50分";
    }

    /**
     * Confirm reports the selections and then closes; cancel just closes. The content panel
     * returns early, so taps inside it keep the popup open, and any other registered view, such as
     * the outside area, closes it. The month argument is always an empty string because the day
     * argument already carries both parts, e.g. "03月07日".
     */
    @Override
    public void onClick(View v) {
        if (v == sureButton) {//确定
            if (dateClickListener != null) {
                dateClickListener.onClick(yearText, "",
                        selectedDate,
                        selectedHour,
                        selectedMinute);
            }
        } else if (v != cancelButton) {
            if (v == dateContentView) {
                return;
            }
            dismiss();
        }
        dismiss();

    }

    /**
     * Receives the confirmed labels: the year as digits, the month as an empty string, the day as
     * "MM月DD日", the hour as "HH时" and the minute as "MM分".
     */
    public interface DateTimeClickListener {
        void onClick(String year, String month,
                     String day, String hour,
                     String minute);
    }

    /**
     * May stay null; in that case confirm just closes the popup.
     */
    private DateTimeClickListener dateClickListener;

    public void setDateClickListener(
            DateTimeClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    /**
     * Read-only adapter over one label array, using the item_date layout with the text shown in
     * its tempValue view; the current value and the two sizes go to AbstractTextWheelAdapter
     * unchanged.
     */
    private class StringItemAdapter extends AbstractTextWheelAdapter {

        String[] items;

        protected StringItemAdapter(Context context, String[] items, int current, int a, int b) {
            super(context, R.layout.item_date, 0, current, a, b);

            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        /**
         * No bounds check: index must lie in 0..items.length-1, the range getItemsCount reports to
         * the wheel.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }
    }

    /**
     * Walks the views returned by the adapter's getTestViews and casts each to TextView. Views
     * whose text equals the given label get 16sp and the rest get 14sp, so a label that isn't
     * present leaves every view at 14sp.
     */
    public void setTextviewSize(String curriteItemText, StringItemAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(16);
            } else {
                textvew.setTextSize(14);
            }
        }
    }

}
