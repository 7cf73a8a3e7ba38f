/*
 * Maps wheel indices to consecutive integers: index 0 is min and the last index is max.
 */
package com.android.pwel.pwel.wheel.adapters;

import android.content.Context;

/**
 * 滚轮的数字条目: min到max的整数
 */
public class NumericWheelAdapter {

    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(Context context, int min, int max) {
        mMin = min;
        mMax = max;
    }

    public int getItemsCount() {
        // The range is inclusive, so min 1 and max 12 give 12 items.
        return mMax - mMin + 1;
    }

    public String getItemText(int index) {
        // Returns null outside 0..count-1, which WheelView draws as an empty row.
        return index >= 0 && index < getItemsCount() ? String.valueOf(mMin + index) : null;
    }
}
