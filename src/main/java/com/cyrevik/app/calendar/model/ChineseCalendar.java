package com.cyrevik.app.calendar.model;

/**
 * The Chinese calendar computed from the sun and the moon in Beijing time (UTC+8): a lunar month
 * begins on the day of a new moon, and a solar term begins where the sun's apparent longitude
 * reaches a multiple of 15 degrees. New moons and the sun's longitude follow Meeus' series, good to
 * a few minutes for the years 1900-2100.
 */
public class ChineseCalendar {
    private static final double TIME_ZONE = 8.0;
    private static final double RAD = Math.PI / 180;
    private static final String[] DAY_TENS = {"初", "十", "廿"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /** Indexed by the sun's longitude / 15, from 0 degrees (春分) on. */
    private static final String[] SOLAR_TERMS = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑",
            "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
            "立春", "雨水", "惊蛰"};

    /** The name of a lunar day, 1 to 30: 初一 ... 初十, 十一 ... 二十, 廿一 ... 三十; empty text otherwise. */
    public static String getChinaDayString(int day) {
        if (day < 1 || day > 30) {
            return "";
        }
        if (day == 10) {
            return "初十";
        }
        if (day % 10 == 0) {
            return day == 20 ? "二十" : "三十";
        }
        return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
    }

    /** The Julian day number of a Gregorian date: 2000-01-01 is 2451545. */
    static int julianDay(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /** The day of the lunar month, 1 to 30, of the day julianDay. */
    static int lunarDay(int julianDay) {
        int k = (int) ((julianDay - 2415021.077) / 29.530588853);
        while (newMoonDay(k) > julianDay) {
            k--;
        }
        while (newMoonDay(k + 1) <= julianDay) {
            k++;
        }
        return julianDay - newMoonDay(k) + 1;
    }

    /** The solar term that begins on the day julianDay, or null. */
    static String solarTerm(int julianDay) {
        int before = (int) (sunLongitude(julianDay - 0.5 - TIME_ZONE / 24) / 15);
        int after = (int) (sunLongitude(julianDay + 0.5 - TIME_ZONE / 24) / 15);
        return before == after ? null : SOLAR_TERMS[after];
    }

    /** The Julian day number of the day on which the k-th new moon after 1900-01-01 falls. */
    private static int newMoonDay(int k) {
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double jd = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3
                + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * RAD);
        // Mean anomalies of the sun and the moon, and the moon's argument of latitude.
        double m = (359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3) * RAD;
        double mp = (306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3) * RAD;
        double f = (21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3) * RAD;
        double c = (0.1734 - 0.000393 * t) * Math.sin(m) + 0.0021 * Math.sin(2 * m)
                - 0.4068 * Math.sin(mp) + 0.0161 * Math.sin(2 * mp) - 0.0004 * Math.sin(3 * mp)
                + 0.0104 * Math.sin(2 * f) - 0.0051 * Math.sin(m + mp) - 0.0074 * Math.sin(m - mp)
                + 0.0004 * Math.sin(2 * f + m) - 0.0004 * Math.sin(2 * f - m) - 0.0006 * Math.sin(2 * f + mp)
                + 0.0010 * Math.sin(2 * f - mp) + 0.0005 * Math.sin(2 * mp + m);
        double deltaT = -0.000278 + 0.000265 * t + 0.000262 * t2;
        return (int) Math.floor(jd + c - deltaT + 0.5 + TIME_ZONE / 24);
    }

    /** The sun's apparent longitude in degrees, 0 up to 360, at the Julian date jd (UT). */
    private static double sunLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525;
        double t2 = t * t;
        double m = (357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2) * RAD;
        double c = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000290 * Math.sin(3 * m);
        double omega = (125.04 - 1934.136 * t) * RAD;
        double l = (280.46645 + 36000.76983 * t + 0.0003032 * t2 + c - 0.00569 - 0.00478 * Math.sin(omega)) % 360;
        return l < 0 ? l + 360 : l;
    }
}
