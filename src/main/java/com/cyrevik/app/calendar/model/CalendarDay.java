package com.cyrevik.app.calendar.model;

/**
 * One cell of a month page: the solar (Gregorian) day with its labels, the lunar day, and whether
 * the day belongs to the month shown or pads the grid from a neighbouring month.
 */
public class CalendarDay {
    /** MMdd and name of the fixed-date holidays. */
    private static final String[] FESTIVALS = {"0101元旦", "0214情人节", "0308妇女节", "0312植树节", "0401愚人节",
            "0501劳动节", "0504青年节", "0601儿童节", "0701建党节", "0801建军节", "0910教师节", "1001国庆节",
            "1225圣诞节"};

    private final Solar solar = new Solar();
    private final Lunar lunar = new Lunar();
    private final boolean inThisMonth;

    /**
     * month runs 1 to 12. Without showLunar the day carries no labels and lunar day 0, which
     * names no day.
     */
    public CalendarDay(int year, int month, int day, boolean inThisMonth, boolean showLunar) {
        this.inThisMonth = inThisMonth;
        solar.solarDay = day;
        if (showLunar) {
            String monthDay = String.format("%02d%02d", month, day);
            for (String festival : FESTIVALS) {
                if (festival.startsWith(monthDay)) {
                    solar.primaryLabel = festival.substring(4);
                }
            }
            int julianDay = ChineseCalendar.julianDay(year, month, day);
            solar.secondaryLabel = ChineseCalendar.solarTerm(julianDay);
            lunar.lunarDay = ChineseCalendar.lunarDay(julianDay);
        }
    }

    public Solar getSolar() {
        return solar;
    }

    public Lunar getLunar() {
        return lunar;
    }

    public boolean isInThisMonth() {
        return inThisMonth;
    }

    /** The day of the month, a holiday name (primary) and a solar term name (secondary), or null. */
    public static class Solar {
        public int solarDay;
        public String primaryLabel;
        public String secondaryLabel;
    }

    /** The day of the lunar month, 1 to 30. */
    public static class Lunar {
        public int lunarDay;
    }
}
