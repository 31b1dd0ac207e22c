/*
 * Shows a dimmed, full-screen popup with day, hour and minute wheels limited to a daily window:
 * hours run only from 05 to 23, and from 23:00 the day list starts tomorrow. The constructor
 * inflates the layout, calls initData to build the label arrays and selected* defaults, and wraps
 * each array in a StringItemAdapter. It places the hour wheel at the current hour shifted by five,
 * then wires the change and scroll listeners. Change listeners copy the centred label into
 * selectedDate, selectedHour or selectedMinute, and onClick sends these with the current year to
 * the listener on confirm.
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
import com.cyrevik.app.utils.BigDecimalUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 限制时间选择器
 */

public class LimitedDateTimePopupWindow extends PopupWindow implements View.OnClickListener {

    private View dateRootView;
    // 日期轮
    private WheelView wheelDay;
    // 小时轮
    private WheelView wheelHour;
    // 分钟轮
    private WheelView wheelMinute;

    /**
     * Handed to every StringItemAdapter; setTextviewSize uses the fixed sizes 16 and 14 instead.
     */
    private int textSizeLarge = 14;
    private int textSizeSmall = 12;

    /**
     * Filled by initData from the calendar's time at construction; all but yearText are
     * zero-padded to two digits, and minuteText is always "00".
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
     * Like selectedDate, these hold full labels such as "05时" or "30分". They start from initData's
     * defaults, change only through the change listeners, and are what onClick reports.
     */
    private String selectedHour;
    private String selectedMinute;

    /**
     * Read only by initData during construction, so the day list and the 23:00 rule use the time
     * the popup was created.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * hours has 19 entries, so an hour's index is the hour minus 5; days may end up shorter than
     * the month after initData trims it.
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
    public LimitedDateTimePopupWindow(Context context) {
        this(context, true);
    }

    /**
     * 时间分钟选择
     *
     * @param context
     * @param showDays 是否显示日期选择
     *
     */

    public LimitedDateTimePopupWindow(Context context, boolean showDays) {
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

        // Only the day column is toggled; with it hidden, selectedDate is still reported as set by
        // initData.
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
        // focusable so it takes input focus.
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // 半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // The content panel is registered so onClick can recognise taps on it and keep the popup
        // open.
        dateContentView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        outsideView.setOnClickListener(this);

        // Must run first: the adapters read days, hours, minutes and the text fields, and parseInt
        // fails on the nulls that exist before initData runs.
        initData();
        // The wheel starts at index 0, which holds today's label, or tomorrow's from 23:00,
        // matching selectedDate.
        dayAdapter = new StringItemAdapter(context, days, Integer.parseInt(dayText) - 1, textSizeLarge,
                textSizeSmall);
        wheelDay.setVisibleItems(5);
        wheelDay.setViewAdapter(dayAdapter);
        wheelDay.setCurrentItem(0);

        hourAdapter = new StringItemAdapter(context, hours, Integer.parseInt(hourText),
                textSizeLarge, textSizeSmall);
        wheelHour.setVisibleItems(5);
        wheelHour.setViewAdapter(hourAdapter);
        // 小时从05时开始，下标需减5
        if (Integer.parseInt(hourText) >= 5) {
            wheelHour.setCurrentItem(Integer.parseInt(BigDecimalUtils.sub(hourText, "5")));
        } else {
            wheelHour.setCurrentItem(0);
        }

        // minuteText is always "00", so the minute wheel starts at index 0, i.e. "00分".
        minuteAdapter = new StringItemAdapter(context, minutes, Integer.parseInt(minuteText),
                textSizeLarge, textSizeSmall);
        wheelMinute.setVisibleItems(5);
        wheelMinute.setViewAdapter(minuteAdapter);
        wheelMinute.setCurrentItem(0);


        // Change listeners store the centred label and enlarge it; the scroll-finished listeners
        // only re-apply the sizes after the wheel settles.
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
        // Computed before the 23:00 branch advances currentDay, so dayText always holds today's
        // day.
        dayText = (currentDay < 10 ? "0" : "") + String.valueOf(currentDay);

        selectedDate = monthText + "月" + dayText + "日";

        hourText = (currentHour < 10 ? "0" : "") + String.valueOf(currentHour);
        // Before 05:00 the default is "05时", the first label of the hour wheel.
        selectedHour = (currentHour < 5 ? "05" : hourText) + "时";

        minuteText = "00";
        selectedMinute = "00分";


        // 先生成年月日的数组
        int n = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Starts with n slots; either loop below may cut it short with Arrays.copyOf once every
        // day of the following month has been used.
        days = new String[n];
        int nextMonthDayCount = 0;
        // The clone leaves calendar untouched, and setting day 1 before adding a month keeps it
        // inside the following month, so nextMonthDays is that month's true length.
        Calendar nextMonth = (Calendar) calendar.clone();
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        int nextMonthDays = nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 23时起日期从次日开始
        if (currentHour == 23) {
            for (int i = 0; i < n; i++) {
                currentDay++;
                if (currentDay <= n) {
                    days[i] = monthText + "月" + (currentDay < 10 ? "0" : "") + String.valueOf(currentDay) + "日";
                } else {
                    // Stops the spill at the following month's last day; i is the number of labels
                    // written so far, so copyOf keeps exactly those.
                    if (nextMonthDayCount == nextMonthDays) {
                        days = Arrays.copyOf(days, i);
                        break;
                    }
                    nextMonthDayCount++;
                    days[i] = nextMonthText + "月" + (nextMonthDayCount < 10 ? "0" : "") + String.valueOf(nextMonthDayCount) + "日";
                }
            }
            selectedDate = days[0];
        } else {
            // Otherwise the list starts today. Example: January 31 gives "01月31日", then
            // "02月01日".."02月28日", and is cut to 29 entries at i = 29; January 15 fills all 31
            // slots, ending at "02月15日", with no trimming.
            for (int i = 0; i < n; i++) {
                dayIndex++;
                if (dayIndex <= n) {
                    days[i] = monthText + "月" + (dayIndex < 10 ? "0" : "") + String.valueOf(dayIndex) + "日";
                } else {
                    if (nextMonthDayCount == nextMonthDays) {
                        days = Arrays.copyOf(days, i);
                        break;
                    }
                    nextMonthDayCount++;
                    days[i] = nextMonthText + "月" + (nextMonthDayCount < 10 ? "0" : "") + String.valueOf(nextMonthDayCount) + "日";
                }
            }
        }

        // 19 labels from 05时 to 23时; earlier hours cannot be picked.
        hours = new String[19];
        hours[0] = "05时";
        hours[1] = "06时";
        hours[2] = "07时";
        hours[3] = "08时";
        hours[4] = "09时";
        hours[5] = "10时";
        hours[6] = "11时";
        hours[7] = "12时";
        hours[8] = "13时";
        hours[9] = "14时";
        hours[10] = "15时";
        hours[11] = "16时";
        hours[12] = "17时";
        hours[13] = "18时";
        hours[14] = "19时";
        hours[15] = "20时";
        hours[16] = "21时";
        hours[17] = "22时";
        hours[18] = "23时";


        // Six labels in 10-minute steps, from 00分 to 50分.
        minutes = new String[6];
        minutes[0] = "00分";
        minutes[1] = "10分";
        minutes[2] = "20分";
        minutes[3] = "30分";
        minutes[4] = "40分";
        minutes[5] = "50分";
    }

    /**
     * Confirm reports the selections and then closes, and cancel just closes. The content panel
     * returns early so taps inside it keep the popup open; any other registered view, such as the
     * outside area, closes it. The month argument is always empty because the day argument already
     * holds "MM月DD日".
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
     * Receives the confirmed labels: the year as digits, the month empty, the day as "MM月DD日", the
     * hour from 05时 to 23时 and the minute as "MM分".
     */
    public interface LimitedDateTimeClickListener {
        void onClick(String year, String month,
                     String day, String hour,
                     String minute);
    }

    /**
     * May stay null; confirm then just closes the popup.
     */
    private LimitedDateTimeClickListener dateClickListener;

    public void setDateClickListener(
            LimitedDateTimeClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    /**
     * Read-only adapter over one label array, using the item_date layout with the text in its
     * tempValue view; the current value and sizes go to AbstractTextWheelAdapter unchanged.
     */
    private class StringItemAdapter extends AbstractTextWheelAdapter {

        String[] items;

        protected StringItemAdapter(Context context, String[] items, int current,
                                    int a, int b) {
            super(context, R.layout.item_date, 0, current, a, b);

            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        /**
         * No bounds check: index must lie in 0..items.length-1, the range getItemsCount gives the
         * wheel.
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
     * Casts each view from getTestViews to TextView and sets 16sp where its text equals the given
     * label and 14sp elsewhere; an unknown label leaves every view at 14sp.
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
