/*
 * Date arithmetic on yyyyMMdd ints, going through java.util.Calendar only where month and year
 * rollover matter. The field getters split the int by division, and normalizeToMonth zeroes the
 * day part to mark a month. addDays and the package-private converters move between the int form
 * and a midnight Calendar in the default time zone.
 */
package com.android.pwel.pwel.widget.calendar;

import java.util.Calendar;

/**
 * 日历用的日期: 一个int表示一天, 形如yyyyMMdd (如20161231), 月份从1开始.
 */
public class CalendarUtils {

    public static int getTodayInt() {
        // Uses the device's default time zone.
        return toDayInt(Calendar.getInstance());
    }

    public static int getYear(int day) {
        return day / 10000;
    }

    public static int getMonth(int day) {
        return day / 100 % 100;
    }

    public static int getDay(int day) {
        return day % 100;
    }

    /** 该月的月份值: 日期部分为0, 如20161231得到20161200 */
    public static int normalizeToMonth(int day) {
        return day / 100 * 100;
    }

    public static boolean isSameMonth(int day1, int day2) {
        return normalizeToMonth(day1) == normalizeToMonth(day2);
    }

    /** 加减天数, 跨月跨年, 如20170101减1天得到20161231 */
    public static int addDays(int day, int days) {
        Calendar c = toCalendar(day);
        c.add(Calendar.DAY_OF_MONTH, days);
        return toDayInt(c);
    }

    static Calendar toCalendar(int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so every converted day is at midnight and
        // CalendarGridView's millisecond differences are whole days apart from DST shifts.
        c.clear();
        // Calendar months start at 0, hence the minus one; toDayInt adds it back.
        c.set(getYear(day), getMonth(day) - 1, getDay(day));
        return c;
    }

    static int toDayInt(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
