/*
 * Shows a full-screen popup with wheels for a day, an hour from 05 to 22 and ten-minute steps, and
 * reports the choice through FreeDateConfirmListener. initDateData reads the current time and
 * builds the item arrays and default texts, without moving the calendar. The constructor then
 * builds three FreeDateWheelAdapter instances and preselects the first ten-minute mark 20 to 30
 * minutes after now. From 22:31 to 04:59 it preselects 05:30 instead. Changing listeners copy each
 * wheel's item into selectedDate, selectedHour or selectedMinute and call setTextviewSize. onClick
 * reports them only from the confirm button and closes the window only from confirm or cancel.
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
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectFreeDatePopWindow extends PopupWindow implements
        View.OnClickListener {

    private Context context;
    private FreeDateWheelAdapter dayAdapter;
    private FreeDateWheelAdapter hourAdapter;
    private FreeDateWheelAdapter minuteAdapter;

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    private String[] dayItems;
    private String[] hourItems;
    private String[] minuteItems;


    private String yearText;// 当前年
    private String monthText;// 当前月
    private String dayText;// 当前日
    private String hourText;// 当前时
    private String minuteText;// 当前分


    /**
     * Copy of minuteText handed to defaultMinuteIndex to seed the minute adapter.
     */
    private String defaultMinuteText;

    private String nextMonthText;// 下一个月
    /**
     * Reported by onClick. initDateData and the constructor set the defaults; each changing
     * listener then replaces one with the shown item text, which for the day can be 今天 or 明天.
     */
    private String selectedDate;
    private String selectedHour;
    private String selectedMinute;

    private LinearLayout dayContainer;
    private LinearLayout hourContainer;
    private LinearLayout minuteContainer;

    private View dateLayout;
    private View dateChildLayout;
    private View outsideView;


    private TextView sureButton;
    private TextView cancelButton;

    // 数字字体的大小并放大效果
    private int maxTextSize = 14;
    private int minTextSize = 12;

    /**
     * Never advanced in this class; a next-day default is expressed only through monthDay in
     * initDateData.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Both may stay null; onClick then skips the callback but still dismisses.
     */
    private FreeDateConfirmListener dateClickListener;
    private FreeDateCancelListener dateCanClickListener;

    public interface FreeDateConfirmListener {
        public void onClick(String year,String month, String day, String hour, String minute);
    }

    public interface FreeDateCancelListener {
        public void onClick();
    }

    public SelectFreeDatePopWindow(Context context) {
        this(context, true);
    }

    /**
     * With showDay false only the day column is hidden, and the default selectedDate is still
     * reported.
     */
    public SelectFreeDatePopWindow(Context context, boolean showDay) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.select_date_free_layout, null);

        outsideView = view.findViewById(R.id.viewoutside);
        dayWheel = (WheelView) view.findViewById(R.id.wv_date_day);

        hourWheel = (WheelView) view.findViewById(R.id.wv_date_hour);

        minuteWheel = (WheelView) view.findViewById(R.id.wv_date_minute);

        dateLayout = view.findViewById(R.id.select_date);
        dateChildLayout = view.findViewById(R.id.select_date_child);

        sureButton = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

        dayContainer = (LinearLayout) view.findViewById(R.id.day_container);
        hourContainer = (LinearLayout) view.findViewById(R.id.hour_container);
        minuteContainer = (LinearLayout) view.findViewById(R.id.minute_container);

        if (showDay) {
            dayContainer.setVisibility(View.VISIBLE);
            hourContainer.setVisibility(View.VISIBLE);
            minuteContainer.setVisibility(View.VISIBLE);
        } else {
            dayContainer.setVisibility(View.GONE);
            hourContainer.setVisibility(View.VISIBLE);
            minuteContainer.setVisibility(View.VISIBLE);
        }

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window fills the screen and takes focus over a translucent black background.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Clicks on dateChildLayout and outsideView also reach onClick, which takes no action for
        // either, so neither closes the window.
        dateChildLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        outsideView.setOnClickListener(this);

        // Must run first: it fills the item arrays and sets hourText, minuteText and
        // defaultMinuteText, all read below.
        initDateData();
        dayAdapter = new FreeDateWheelAdapter(context, dayItems,
                0, maxTextSize, minTextSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(0);
        // hourItems[0] is 05时, so the index is hour minus 5; for example 09:40 gives hourText 10
        // and index 5.
        hourAdapter = new FreeDateWheelAdapter(context, hourItems, Integer.parseInt(hourText) - 5, maxTextSize, minTextSize);
        hourWheel.setVisibleItems(5);
        hourWheel.setViewAdapter(hourAdapter);
        if (Integer.parseInt(hourText) >= 5) {
            hourWheel.setCurrentItem(Integer.parseInt(BigDecimalUtils.sub(hourText, "5")));
        } else {
            hourWheel.setCurrentItem(0);
        }
        // defaultMinuteIndex uses the same ladder as the branches below, so the adapter's current
        // index and the wheel's current item agree.
        minuteAdapter = new FreeDateWheelAdapter(context, minuteItems, defaultMinuteIndex(defaultMinuteText), maxTextSize, minTextSize);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setViewAdapter(minuteAdapter);

        // The minute plus 20 picks the default. 5 gives 25, so "30分"; 15 gives 35, so "40分"; 25
        // gives 45, so "50分". 35 gives 55, so "00"; 45 gives 65, so "10"; 55 gives 75, so "20".
        // Those last three fall in the next hour, which initDateData already chose for minutes
        // above 30. The minute is never negative, so the sum is at least 20 and one branch always
        // matches. From 22:31 to 04:59 the minute text is "00", which gives 20 and a default of
        // 05:30.
        String string = BigDecimalUtils.add(minuteText, "20");
        String m = string.substring(0, 1);
        if (Integer.valueOf(string) > 70) {
            minuteWheel.setCurrentItem(2);
            selectedMinute = "20";
        } else if (Integer.valueOf(string) > 60) {
            minuteWheel.setCurrentItem(1);
            selectedMinute = "10";
        } else if (Integer.valueOf(string) > 50) {
            minuteWheel.setCurrentItem(0);
            selectedMinute = "00";
        } else if (Integer.valueOf(string) > 40) {
            minuteWheel.setCurrentItem(5);
            selectedMinute = "50";
        } else if (Integer.valueOf(string) > 30) {
            minuteWheel.setCurrentItem(4);
            selectedMinute = "40";
        } else if (Integer.valueOf(string) >= 20) {
            minuteWheel.setCurrentItem(3);
            selectedMinute = "30";
        }
        // Every branch stores bare digits, so the suffix is added once here to match the 分 item
        // texts.
        selectedMinute = selectedMinute + "分";
        // Changing listeners record the current item and resize the texts; scroll listeners only
        // resize again when scrolling finishes.
        dayWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                selectedDate = currentText;
                setTextviewSize(currentText, dayAdapter);
            }
        });
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, dayAdapter);
            }
        });
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                selectedHour = currentText;
                setTextviewSize(currentText, hourAdapter);
            }
        });
        hourWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, hourAdapter);
            }
        });
        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                selectedMinute = currentText;
                setTextviewSize(currentText, minuteAdapter);
            }
        });
        minuteWheel.addScrollingListener(new OnWheelScrollListener() {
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
     * The constructor's ladder as one expression. minute must be an integer string, which
     * initDateData provides as the calendar minute or 00. For example 00 gives 20 and index 3, 15
     * gives 35 and index 4, and 45 gives 65 and index 1.
     */
    private int defaultMinuteIndex(String minute) {
        int sum = Integer.parseInt(minute) + 20;
        return sum > 70 ? 2 : sum > 60 ? 1 : sum > 50 ? 0 : sum > 40 ? 5 : sum > 30 ? 4 : 3;
    }

    /**
     * 初始年月
     */
    private void initDateData() {
        // All values come from the calendar; MONTH is zero-based, so 1 is added.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int monthDay;
        int monthHour;
        // The hour wheel only covers 05 to 22. From 22:31 the default moves to the next day; before
        // 05:00 it stays today. Both cases start from hour 5 with minute "00".
        if (hour == 23 || (hour == 22 && minute > 30)) {
            minute = 0;
            monthHour = 5;
            // Only the day number moves; month, year and the day count stay today's. On the last
            // day of a month, monthDay therefore exceeds the maximum, and both selectedDate and
            // the day list switch to nextMonthText.
            monthDay = day + 1;
            minuteText = "00";
        } else if (hour < 5) {
            monthHour = 5;
            monthDay = day;
            minute = 0;
            minuteText = "00";
        } else {
            monthHour = hour;
            monthDay = day;
            // Unpadded, e.g. minute 7 gives "7"; it is only used in arithmetic.
            minuteText = calendar.get(Calendar.MINUTE) + "";
        }
        // Counts the days numbered in the next month once monthDay passes the end of the current
        // one.
        int nextmonthday = 0;
        yearText = String.valueOf(year);
        // December wraps to 01.
        if (month == 12) {
            nextMonthText = "01";
        } else {
            nextMonthText = ((month + 1) < 10 ? "0" : "") + String.valueOf(month + 1);
        }
        monthText = (month < 10 ? "0" : "") + String.valueOf(month);
        dayText = (monthDay < 10 ? "0" : "") + String.valueOf(monthDay);
        // On 31 January at 23:10, monthDay is 32 against a 31-day maximum, so the default is
        // 02月01日; otherwise it is monthText and dayText, e.g. 03月07日.
        selectedDate = monthDay > calendar.getActualMaximum(Calendar.DAY_OF_MONTH) ? nextMonthText + "月01日" : monthText + "月" + dayText + "日";
        // Past minute 30 the default minute falls in the next hour, so the hour rises by one. Hour
        // 22 with a minute above 30 takes the first branch of the earlier check instead, so
        // hourText stays between 05 and 22.
        if (minute > 30) {
            hourText = ((monthHour + 1) < 10 ? "0" : "") + String.valueOf(monthHour + 1);
        } else {
            hourText = (monthHour < 10 ? "0" : "") + String.valueOf(monthHour);
        }
        selectedHour = hourText + "时";

        defaultMinuteText = minuteText;
        selectedMinute = minuteText + "分";
        // Days in the current month: this is the list length and also where numbering switches to
        // nextMonthText. On 30 January at 10:00 the dates run 01月30日, 01月31日, then 02月01日 onward,
        // before the 今天/明天 labels are applied.
        int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayItems = new String[dayNum];
        // the loop advances the day first, so the list starts at the current day
        monthDay = monthDay - 1;
        for (int i = 0; i < dayNum; i++) {
            monthDay = monthDay + 1;
            if (monthHour < 23) {
                if (monthDay > dayNum) {// 不能超过本月天数，如果超过，则取下个月的
                    nextmonthday = nextmonthday + 1;
                    dayItems[i] = nextMonthText + "月" + ((nextmonthday < 10) ? "0" : "") + String.valueOf(nextmonthday) + "日";
                } else {//如果没有超过
                    // Each in-month label is compared with DateUtils2.getfreeDate(0) and
                    // getfreeDate(1). A match shows as 今天 or 明天; otherwise the MM月dd日 text stays.
                    if (DateUtils2.getfreeDate(0).equals(monthText + "月" + ((monthDay < 10) ? "0" : "") + String.valueOf(monthDay) + "日")) {
                        dayItems[i] = "今天";
                    } else if (DateUtils2.getfreeDate(1).equals(monthText + "月" + ((monthDay < 10) ? "0" : "") + String.valueOf(monthDay) + "日")) {
                        dayItems[i] = "明天";
                    } else {
                        dayItems[i] = monthText + "月" + ((monthDay < 10) ? "0" : "") + String.valueOf(monthDay) + "日";
                    }
                }
            } else {//如果是23点，打开界面的时候默认时间是第二天的5点，所以至少要显示明天
                if (monthDay > dayNum) {// 不能超过本月天数，如果超过，则取下个月的
                    nextmonthday = nextmonthday + 1;
                    dayItems[i] = nextMonthText + "月" + ((nextmonthday < 10) ? "0" : "") + String.valueOf(nextmonthday) + "日";
                } else {//如果没有超过
                    if (DateUtils2.getfreeDate(0).equals(monthText + "月" + ((monthDay < 10) ? "0" : "") + String.valueOf(monthDay) + "日")) {
                        dayItems[i] = "明天";//如果是23点打开时间轴，时间默认是明天的5点
                    } else {
                        dayItems[i] = monthText + "月" + ((monthDay < 10) ? "0" : "") + String.valueOf(monthDay) + "日";
                    }
                }
            }
        }
        // Index i is hour i plus 5, matching the constructor's hour-minus-5 index.
        hourItems = new String[18];
        hourItems[0] = "05时";
        hourItems[1] = "06时";
        hourItems[2] = "07时";
        hourItems[3] = "08时";
        hourItems[4] = "09时";
        hourItems[5] = "10时";
        hourItems[6] = "11时";
        hourItems[7] = "12时";
        hourItems[8] = "13时";
        hourItems[9] = "14时";
        hourItems[10] = "15时";
        hourItems[11] = "16时";
        hourItems[12] = "17时";
        hourItems[13] = "18时";
        hourItems[14] = "19时";
        hourItems[15] = "20时";
        hourItems[16] = "21时";
        hourItems[17] = "22时";

        // Index i is i times 10 minutes, matching the index ladder in the constructor and
        // defaultMinuteIndex.
        minuteItems = new String[6];
        minuteItems[0] = "00分";
        minuteItems[1] = "10分";
        minuteItems[2] = "20分";
        minuteItems[3] = "30分";
        minuteItems[4] = "40分";
        minuteItems[5] = "50分";
    }

    @Override
    public void onClick(View v) {
        if (v == sureButton) {
            if (dateClickListener != null) {
                // The month argument is always empty; month and day travel together in
                // selectedDate.
                dateClickListener.onClick(yearText, "", selectedDate, selectedHour, selectedMinute);
            }
            dismiss();
        } else if (v == cancelButton) {
            if (dateCanClickListener != null) {
                dateCanClickListener.onClick();
            }
            // Cancel closes the window after the optional callback, like confirm. Any other view
            // falls through with no action.
            dismiss();
        } else if (v == dateChildLayout) {
        }
    }

    /**
     * Serves a fixed String array. Rows are inflated from R.layout.item_date with text in
     * R.id.tempValue, and current and the two sizes are passed on to AbstractTextWheelAdapter.
     */
    private class FreeDateWheelAdapter extends AbstractTextWheelAdapter {
        String[] items;

        protected FreeDateWheelAdapter(Context context, String[] items, int current, int maxsize, int minsize) {
            super(context, R.layout.item_date, 0, current, maxsize, minsize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // index must be within the array; the wheel asks only for indexes below getItemsCount.
            return items[index];
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }
    }

    public void setDateCanClickListener(FreeDateCancelListener cancelListener) {
        this.dateCanClickListener = cancelListener;
    }

    public void setDateClickListener(FreeDateConfirmListener clickListener) {
        this.dateClickListener = clickListener;
    }

    /**
     * Walks the views returned by adapter.getTestViews(). The one whose text equals the chosen
     * item becomes 16sp and all others 14sp. These fixed sizes are independent of maxTextSize and
     * minTextSize.
     */
    public void setTextviewSize(String curriteItemText, FreeDateWheelAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(16);
            } else {
                textvew.setTextSize(14);
            }
        }
    }

}
