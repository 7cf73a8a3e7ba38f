/*
 * Month page for the calendar, built on UniformGridView with a fixed 7 x 6 cell adapter. For each
 * cell, getDayAt gives its yyyyMMdd day, the code marks whether that day is in this page's month,
 * and the caller's CalendarGridViewAdapter supplies the view. A click handler then reports the
 * same day and flag. getDayPosition reverses getDayAt and lets refreshDate redraw a single cell.
 */
package com.android.pwel.pwel.widget.calendar;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.util.Calendar;

/**
 * 一个月的日历: 7列(周日开头) x 6行, 从该月1日所在的那一周的周日排起, 前后两月的日子也显示.
 */
public class CalendarGridView extends UniformGridView {

    public static final int COLUMNS = 7;
    public static final int ROWS = 6;

    public interface CalendarGridViewAdapter {
        View getView(int day, boolean isCurrentMonth, View convertView);
    }

    public interface OnCalendarGridViewItemClickListener {
        void onItemClick(int day, boolean isCurrentMonth, View view);
    }

    /**
     * Month value with day part 0; the constructor normalizes whatever day it is given.
     */
    private final int mMonth;

    public CalendarGridView(Context context, int month, final CalendarGridViewAdapter adapter,
                            final OnCalendarGridViewItemClickListener listener) {
        super(context);
        mMonth = CalendarUtils.normalizeToMonth(month);
        setUniformGridViewAdapter(new UniformGridViewAdapter() {
            @Override
            public int getWidthCount() {
                return COLUMNS;
            }

            @Override
            public int getHeightCount() {
                return ROWS;
            }

            @Override
            public View getView(int widthIndex, int heightIndex, UniformGridView parent, View convertView) {
                final int day = getDayAt(mMonth, widthIndex, heightIndex);
                final boolean current = CalendarUtils.isSameMonth(day, mMonth);
                View view = adapter.getView(day, current, convertView);
                // The click listener is set again each time the cell view is fetched, so a
                // recycled convertView reports its current day.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(day, current, v);
                        }
                    }
                });
                return view;
            }
        });
    }

    public int getMonth() {
        return mMonth;
    }

    /** 重画某一天的格子(不在本页时不做什么) */
    public void refreshDate(int day) {
        // A date outside this page's 42 cells gives null and nothing is redrawn.
        // Neighbouring-month dates that appear on the page are still refreshed.
        Point p = getDayPosition(day, mMonth);
        if (p != null) {
            refreshCell(p.x, p.y);
        }
    }

    /** 月份month的网格里第row行第column列的日子 */
    public static int getDayAt(int month, int column, int row) {
        // Built from day 1 of the month; the normalized value alone would mean day 0.
        Calendar first = CalendarUtils.toCalendar(CalendarUtils.normalizeToMonth(month) + 1);
        // Days between the Sunday that starts the first row and the 1st: 0 when the 1st is a
        // Sunday, 6 when it is a Saturday.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // The cell index row*7+column is shifted back by that offset. If the 1st is a Thursday the
        // offset is 4, so cell (0,0) is 4 days before the 1st and column 4 of row 0 is the 1st
        // itself.
        return CalendarUtils.addDays(CalendarUtils.normalizeToMonth(month) + 1, row * COLUMNS + column - offset);
    }

    /** day在monthDay所在月的网格里的位置(x列, y行); 不在该网格里时为null */
    public static Point getDayPosition(int day, int monthDay) {
        int first = CalendarUtils.normalizeToMonth(monthDay) + 1;
        // The day shown in the top-left cell; getDayAt normalizes its argument again, so passing
        // day 1 is fine.
        Calendar start = CalendarUtils.toCalendar(getDayAt(first, 0, 0));
        // The millisecond difference is divided by one day and rounded, so a daylight-saving hour
        // does not cut the count short.
        long diff = Math.round((CalendarUtils.toCalendar(day).getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        if (diff < 0 || diff >= COLUMNS * ROWS) {
            return null;
        }
        // Column is diff mod 7 and row is diff / 7; a diff of 10 gives column 3, row 1.
        return new Point((int) (diff % COLUMNS), (int) (diff / COLUMNS));
    }
}
