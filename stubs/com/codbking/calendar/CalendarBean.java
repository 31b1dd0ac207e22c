// Stand-in for codbking CalendarView (com.codbking.calendar), not served by Maven Central.
package com.codbking.calendar;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/** One day cell of the month grid. */
public class CalendarBean {
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    public int year;
    /** 1-12. */
    public int moth;
    public int day;
    /** -1: a day of the previous month shown in this grid, 0: of this month, 1: of the next month. */
    public int mothFlag;
    /** Day of the Chinese lunar month, e.g. "初一", "十五", "廿三". */
    public String chinaDay;

    CalendarBean(int year, int moth, int day, int mothFlag, ChineseCalendar lunar) {
        this.year = year;
        this.moth = moth;
        this.day = day;
        this.mothFlag = mothFlag;
        lunar.setTime(new GregorianCalendar(year, moth - 1, day).getTime());
        this.chinaDay = lunarDayName(lunar.get(ChineseCalendar.DAY_OF_MONTH));
    }

    static String lunarDayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return TENS[day / 10] + UNITS[(day - 1) % 10];
    }
}
