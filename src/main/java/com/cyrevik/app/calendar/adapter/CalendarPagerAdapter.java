/*
 * Maps ViewPager positions to year and month pairs and builds one CalendarViewFragment per page.
 * Months are counted as 12 × year + month − 1, and position 0 is startMonth. The fixed page count
 * puts the construction-time month at position 100.
 */
package com.cyrevik.app.calendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyrevik.app.calendar.fragment.CalendarViewFragment;
import com.cyrevik.app.calendar.utils.CalendarUtils;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter{
    private int baseMonth;
    private boolean showLunar;
    private int startMonth;
    public CalendarPagerAdapter(FragmentManager fm, boolean showLunar) {
        super(fm);
        // Months counted from year 0; pages span 100 months before and after the current one
        this.baseMonth =  (12 * CalendarUtils.getYear()) + CalendarUtils.getMonth() - 1;
        this.startMonth=baseMonth-100;
        this.showLunar = showLunar;
    }
    /**
     * Adds back the 1 removed in the constructor. Example: year 10, month 3 gives baseMonth 122
     * and startMonth 22. Position 0 gives 22 % 12 + 1 = 11 and 22 / 12 = 1, which is year 1, month
     * 11.
     */
    public int getMonthByPosition(int position) {
        return ((startMonth + position) % 12) + 1;
    }
    public int getYearByPosition(int position) {
        return (startMonth + position) / 12;
    }
    @Override
    public Fragment getItem(int position) {
        return CalendarViewFragment.newInstance(getYearByPosition(position), getMonthByPosition(position), showLunar);
    }

    @Override
    public int getCount() {
        // Must stay twice the 100-month offset, or the current month no longer sits at the middle
        // page.
        return 200;
    }
}
