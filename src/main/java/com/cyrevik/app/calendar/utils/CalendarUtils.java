package com.cyrevik.app.calendar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Today's date for departure times and the calendar pages, and the weekday of a date.
 */
public class CalendarUtils {
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Today as yyyy-MM-dd, e.g. 2019-03-08, ready to join with an HH:mm time. */
    public static String date() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime());
    }

    /** The weekday of a yyyy-MM-dd date, 周一 to 周日; empty text when the date does not parse. */
    public static String getWeekday(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return "";
        }
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /** The current year, e.g. 2019. */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The current month, 1 for January to 12 for December. */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
