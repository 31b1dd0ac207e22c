/*
 * Shows a dimmed, full-screen popup with a year wheel and a month wheel that never offer a month
 * after the present. The years are the last ten, ending with the current one, and for the current
 * year only January through the current month are listed. The constructor inflates the layout,
 * calls initData for the arrays and defaults, and starts both wheels on the current year and
 * month. Turning the year wheel rebuilds the month list through getMonthsOfYear and puts a fresh
 * adapter on the month wheel at index 0. On confirm, onClick passes selectedYear and the two-digit
 * selectedMonth to the listener.
 */
package com.cyrevik.app.wheelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 年月份专用
 */

public class YearMonthPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    private View dateRootView;
    // 年份轮
    private WheelView wheelYear;
    // 月份轮
    private WheelView wheelMonth;

    /**
     * Handed to each StringItemAdapter; setTextviewSize uses the fixed sizes 16 and 14 instead.
     */
    private int textSizeLarge = 14;
    private int textSizeSmall = 12;

    /**
     * Defaults come from initData: the current year's digits and a zero-padded month such as "03".
     * Each wheel's change listener overwrites one of them with its centred label.
     */
    private String selectedYear;
    private String selectedMonth;

    /**
     * Read during construction and again by getMonthsOfYear, which compares each picked year with
     * this calendar's year and month.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * yearArray is fixed at ten entries; monthArray is replaced whenever the year changes.
     */
    private String[] yearArray;
    private String[] monthArray;

    private StringItemAdapter yearAdapter;
    private StringItemAdapter monthAdapter;

    /** 确定 */
    private TextView sureButton;
    /** 取消 */
    private TextView cancelButton;

    private View dateContentView;
    private View outsideView;

    public YearMonthPopupWindow(Context context) {
        this(context, true);
    }

    /**
     * 年月份选择器
     *
     * @param context
     *
     */

    public YearMonthPopupWindow(Context context, boolean b) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.select_date2_pop_layout, null);
        wheelYear = (WheelView) view.findViewById(R.id.wv_date_year);
        wheelMonth = (WheelView) view.findViewById(R.id.wv_date_month);
        outsideView = view.findViewById(R.id.viewoutside);
        dateRootView = view.findViewById(R.id.select_date);
        dateContentView = view.findViewById(R.id.select_date_child);
        sureButton = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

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

        // Must run before the adapters: yearArray, monthArray and selectedMonth are null until it
        // fills them.
        initData();
        // Index 9 is the last of the ten years, which is the current year.
        yearAdapter = new StringItemAdapter(context, yearArray, 9, textSizeLarge, textSizeSmall);
        wheelYear.setVisibleItems(5);
        wheelYear.setViewAdapter(yearAdapter);
        wheelYear.setCurrentItem(9);

        // monthArray runs from "01" to the current month, so the current month minus one, e.g.
        // "03" → 2, is its last index.
        monthAdapter = new StringItemAdapter(context, monthArray, Integer.parseInt(selectedMonth) - 1, textSizeLarge, textSizeSmall);
        wheelMonth.setVisibleItems(5);
        wheelMonth.setViewAdapter(monthAdapter);
        wheelMonth.setCurrentItem(Integer.parseInt(selectedMonth) - 1);

        // Each year change swaps in a new month adapter, so the month wheel never offers months
        // past the current one in the current year.
        wheelYear.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                selectedYear = currentText;
                setTextviewSize(currentText, yearAdapter);
                // Picking any earlier year yields all twelve months; picking the current year in
                // March yields "01".."03". The new adapter and wheel both start at index 0, "01".
                monthArray = getMonthsOfYear(selectedYear);
                monthAdapter = new StringItemAdapter(context, monthArray, 0, textSizeLarge,
                        textSizeSmall);
                wheelMonth.setVisibleItems(5);
                wheelMonth.setViewAdapter(monthAdapter);
                wheelMonth.setCurrentItem(0);
                // No month label reads "0", so this sets every label in the new adapter's list to
                // 14sp, clearing any enlarged size.
                setTextviewSize("0", monthAdapter);

            }
        });

        wheelYear.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, yearAdapter);
            }
        });

        wheelMonth.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads from monthAdapter at call time, so after a year change it uses the
                // replacement adapter.
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                selectedMonth = currentText;
                setTextviewSize(currentText, monthAdapter);

            }
        });

        wheelMonth.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, monthAdapter);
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

        selectedYear = String.valueOf(currentYear);

        selectedMonth = (currnetMonth < 10 ? "0" : "") + String.valueOf(currnetMonth);
        // 生成年的数组
        int count = 0;
        yearArray = new String[10];
        for (int i = currentYear - 9; i < currentYear + 1; i++) {
            yearArray[count] = i + "";
            count++;
        }

        // One label per month up to the current one; the i < 9 test pads months 1..9, so i = 8
        // gives "09" and i = 9 gives "10".
        monthArray = new String[currnetMonth];
        // 计算生成当前月份的数组
        for (int i = 0; i < currnetMonth; i++) {
            if (i < 9) {
                monthArray[i] = "0" + (i + 1);
            } else {
                monthArray[i] = "" + (i + 1);
            }
        }
    }

    /**
     * Returns zero-padded month labels for year: "01" up to the current month when year equals
     * this calendar's year written as digits, otherwise all twelve. Any other string, even one not
     * in yearArray, gets twelve.
     */
    private String[] getMonthsOfYear(String year) {
        // 获取当前时间
        int currentYear = calendar.get(Calendar.YEAR);
        int currnetMonth;

        // 如果等于当前年，选择月份为当前月
        if (String.valueOf(currentYear).equals(year)) {
            currnetMonth = calendar.get(Calendar.MONTH) + 1;
        } else {
            currnetMonth = 12;
        }

        String[] monthYearArray = new String[currnetMonth];
        // 计算生成当前月份的数组
        for (int i = 0; i < currnetMonth; i++) {
            if (i < 9) {
                monthYearArray[i] = "0" + (i + 1);
            } else {
                monthYearArray[i] = "" + (i + 1);
            }
        }
        return monthYearArray;


    }

    /**
     * Confirm reports the year and month and then closes, and cancel just closes. The content
     * panel returns early so taps inside it keep the popup open; any other registered view, such
     * as the outside area, closes it.
     */
    @Override
    public void onClick(View v) {
        if (v == sureButton) {
            if (clickListener != null) {
                clickListener.onClick(selectedYear, selectedMonth);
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
     * sureYearText is four-digit text as in yearArray; sureMonthText is two digits from "01" to
     * "12".
     */
    public interface YearMonthClickListener {
        void onClick(String sureYearText, String sureMonthText);
    }

    /**
     * May stay null; confirm then just closes the popup.
     */
    private YearMonthClickListener clickListener;

    public void setDateClickListener(
            YearMonthClickListener dateClickListener) {
        this.clickListener = dateClickListener;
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
         * No bounds check: index must lie in 0..items.length-1, the range getItemsCount reports.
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
     * label and 14sp elsewhere; a label that matches nothing, such as "0", leaves every view at
     * 14sp.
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
