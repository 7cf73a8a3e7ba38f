/*
 * ListView that replaces its height spec with an effectively unlimited AT_MOST bound, so it
 * measures tall enough for every row and relies on its container to scroll.
 */
package com.android.pwel.pwel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在其他列表里的ListView: 不滚动, 高度包下所有行.
 */
public class SubListView extends ListView {

    public SubListView(Context context) {
        super(context);
    }

    public SubListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same MeasureSpec bound as SubGridView; the width spec is kept as given.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
