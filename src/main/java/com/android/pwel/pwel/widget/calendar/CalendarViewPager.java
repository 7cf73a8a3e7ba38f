/*
 * ViewPager with one month per page, from January of FIRST_YEAR up to but not including 2100.
 * getPositionOfDate and getMonthOfPosition convert between positions and yyyyMM00 month values.
 * MonthAdapter builds a CalendarGridView for each page from the shared grid adapter and forwards
 * its cell clicks to whatever item listener is set at click time. Because getItemPosition always
 * returns POSITION_NONE, setting a new grid adapter rebuilds every loaded page. Selecting a page
 * reports a day to OnCalendarPageChangeListener.
 */
package com.android.pwel.pwel.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按月翻页的日历: 第n页是1970年1月之后的第n个月, 每页一个CalendarGridView.
 */
public class CalendarViewPager extends ViewPager {

    private static final int FIRST_YEAR = 1970;
    /**
     * 130 years of 12 months, so positions run from 0 to 1559.
     */
    private static final int MONTH_COUNT = (2100 - FIRST_YEAR) * 12;

    public interface OnCalendarPageChangeListener {
        /** 翻到新的一页; day是该页的日子: 当月为今天, 其他月为1日 */
        void onPageChange(int day);
    }

    private CalendarGridView.CalendarGridViewAdapter mGridAdapter;
    private CalendarGridView.OnCalendarGridViewItemClickListener mItemClickListener;
    private OnCalendarPageChangeListener mPageChangeListener;
    private boolean mTouchDisabled;

    public CalendarViewPager(Context context) {
        this(context, null);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new MonthAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPageChangeListener != null) {
                    int month = getMonthOfPosition(position);
                    int today = CalendarUtils.getTodayInt();
                    // Reports today when the selected month is the current one; otherwise it
                    // reports day 1 of that month (month value + 1).
                    mPageChangeListener.onPageChange(CalendarUtils.isSameMonth(month, today) ? today : month + 1);
                }
            }
        });
    }

    public static int getPositionOfDate(int day) {
        // A date in March of FIRST_YEAR+1 gives 12 + 3 - 1 = 14.
        return (CalendarUtils.getYear(day) - FIRST_YEAR) * 12 + CalendarUtils.getMonth(day) - 1;
    }

    /** 第position页的月份值(yyyyMM00) */
    public static int getMonthOfPosition(int position) {
        // Reverses getPositionOfDate: position 14 gives year FIRST_YEAR+1 and month 3, with day
        // part 0.
        return (FIRST_YEAR + position / 12) * 10000 + (position % 12 + 1) * 100;
    }

    public void setCurrentPage(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    /** 重画这一天所在格子(每个已建好的页里) */
    public void refreshDate(int day) {
        // Only pages the pager currently holds as children are reached. A date can appear on two
        // pages, as its own month and as a neighbouring-month cell, and both are refreshed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarGridView) {
                ((CalendarGridView) child).refreshDate(day);
            }
        }
    }

    public void setTouchDisabled(boolean disabled) {
        mTouchDisabled = disabled;
    }

    public void setCalendarGridViewAdapter(CalendarGridView.CalendarGridViewAdapter adapter) {
        mGridAdapter = adapter;
        // Pages created before the grid adapter was set are empty Views; notifying with
        // POSITION_NONE makes the pager recreate them as grids.
        getAdapter().notifyDataSetChanged();
    }

    public void setOnCalendarGridViewItemClickListener(CalendarGridView.OnCalendarGridViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnCalendarPageChangeListener(OnCalendarPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager neither intercepts nor handles touches, so swipes do not turn
        // pages.
        return !mTouchDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mTouchDisabled && super.onTouchEvent(ev);
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MONTH_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale on notifyDataSetChanged, so each is destroyed and created
            // again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            // Until a grid adapter is set, each page is an empty View.
            if (mGridAdapter == null) {
                page = new View(getContext());
            } else {
                page = new CalendarGridView(getContext(), getMonthOfPosition(position), mGridAdapter,
                        new CalendarGridView.OnCalendarGridViewItemClickListener() {
                            @Override
                            public void onItemClick(int day, boolean isCurrentMonth, View view) {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onItemClick(day, isCurrentMonth, view);
                                }
                            }
                        });
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed when destroyed, so the pager keeps only its nearby pages as
            // children.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
