/*
 * Abstract item source for WheelView: it stores the given list without copying, answers count and
 * item lookups from it, and leaves each item's Drawable to subclasses.
 */
package com.android.pwel.pwel.newhome;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * 选择轮的数据: 每一项一个圆, 圆的图由getDrawable给出
 */
public abstract class WheelArrayAdapter<T> {

    private final List<T> mItems;

    public WheelArrayAdapter(List<T> items) {
        mItems = items;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public int getCount() {
        return mItems.size();
    }

    public abstract Drawable getDrawable(int position);
}
