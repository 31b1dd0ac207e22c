// Stand-in for codbking CalendarView (com.codbking.calendar), not served by Maven Central.
package com.codbking.calendar;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar that pages by month (swipe left/right), opening on the current month. Each month is
 * a CalendarView of six weeks, including the days of the neighbouring months that fill them.
 */
public class CalendarDateView extends ViewPager {
    private static final int FIRST_YEAR = 1901;
    private static final int MONTHS = (2099 - FIRST_YEAR + 1) * 12;

    private CaledarAdapter adapter;
    private CalendarView.OnItemClickListener onItemClickListener;
    private final List<CalendarView> pages = new ArrayList<>();

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CaledarAdapter adapter) {
        this.adapter = adapter;
        Calendar today = Calendar.getInstance();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MONTHS;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CalendarView page = new CalendarView(getContext());
                page.setOnItemClickListener(onItemClickListener);
                page.setData(month(FIRST_YEAR + position / 12, position % 12 + 1), CalendarDateView.this.adapter);
                container.addView(page);
                pages.add(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(object);
            }
        });
        setCurrentItem((today.get(Calendar.YEAR) - FIRST_YEAR) * 12 + today.get(Calendar.MONTH), false);
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        onItemClickListener = listener;
        for (CalendarView page : pages) {
            page.setOnItemClickListener(listener);
        }
    }

    /** The 42 days shown for this month (month 1-12): from the Sunday on or before the 1st. */
    static List<CalendarBean> month(int year, int month) {
        ChineseCalendar lunar = new ChineseCalendar();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        List<CalendarBean> days = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            int y = day.get(Calendar.YEAR);
            int m = day.get(Calendar.MONTH) + 1;
            int flag = y == year && m == month ? 0 : (y < year || (y == year && m < month) ? -1 : 1);
            days.add(new CalendarBean(y, m, day.get(Calendar.DAY_OF_MONTH), flag, lunar));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** As tall as the month grid (a ViewPager alone does not wrap its content). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
