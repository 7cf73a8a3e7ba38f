/*
 * Callback that WheelView calls synchronously from setCurrentItem with the previous and new item
 * index.
 */
package com.android.pwel.pwel.wheel;

/**
 * 滚轮当前条目变化的回调
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
