/*
 * Plain data holder for one home-page week answer: eight private fields, each returned unchanged
 * by a getter, with no setters or constructor, so any field that is never filled keeps the Java
 * default of 0 or null.
 */
package com.android.pwel.pwel.model;

/**
 * Answer of yunfu_weeks action=get_simple_yunfu_week (HomeFragment). time is in epoch seconds;
 * status 1 carries only a message.
 */
public class WeekEntity {
    private int status;
    private String message;
    private int week;
    private int day;
    private String zhaiyao;
    private String img;
    private String img_bg;
    private long time;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getWeek() {
        return week;
    }

    public int getDay() {
        return day;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }

    public String getImg() {
        return img;
    }

    public String getImg_bg() {
        return img_bg;
    }

    public long getTime() {
        return time;
    }
}
