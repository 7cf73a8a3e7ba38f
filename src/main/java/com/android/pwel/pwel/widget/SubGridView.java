/*
 * GridView measured with an AT_MOST height limit far larger than any screen, so it takes the full
 * height of all its rows and leaves scrolling to an enclosing ScrollView.
 */
package com.android.pwel.pwel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容测量高度的GridView, 可以放进ScrollView里一次显示所有格子
 */
public class SubGridView extends GridView {

    public SubGridView(Context context) {
        super(context);
    }

    public SubGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the value within the size bits of a MeasureSpec, whose top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
