/*
 * Draws a vertical picker of mVisibleItems rows from a NumericWheelAdapter, with the current item
 * in the middle row. Touch moves become whole-row steps that go through setCurrentItem. That
 * method range-checks the index, updates mCurrentItem, notifies every registered
 * OnWheelChangedListener, then redraws. Rows above or below that fall outside the adapter's range
 * are left blank.
 */
package com.android.pwel.pwel.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.pwel.pwel.wheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮: 显示当前条目和上下若干条, 上下拖动一格换一个条目, 变化时通知监听器
 */
public class WheelView extends View {

    private NumericWheelAdapter mAdapter;
    private int mVisibleItems = 5;
    /**
     * An index into the adapter, not the displayed number; it starts at 0.
     */
    private int mCurrentItem;
    /**
     * Y of the last point consumed as whole steps, so the part of the drag smaller than one row is
     * carried forward.
     */
    private float mLastY;
    private final List<OnWheelChangedListener> mListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        // Out-of-range indices and the current index are ignored, so listeners fire only on a real
        // change.
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener l : mListeners) {
            l.onChanged(this, old, index);
        }
        invalidate();
    }

    private float itemHeight() {
        // Before layout the height is 0, so a 40dp row is assumed rather than dividing zero.
        return getHeight() > 0 ? getHeight() / (float) mVisibleItems : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging upward gives a positive count and moves to later items. The cast truncates
            // toward zero, so less than one row does nothing yet. For example, a 40 px row height
            // and a 95 px upward drag give 2 steps.
            int steps = (int) ((mLastY - event.getY()) / itemHeight());
            if (steps != 0) {
                // Only the consumed rows are subtracted: in that example mLastY moves 80 px and
                // the remaining 15 px count toward the next step.
                mLastY -= steps * itemHeight();
                // Clamped to the first and last item, so dragging past either end stops there.
                setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem + steps)));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        float h = itemHeight();
        for (int i = 0; i < mVisibleItems; i++) {
            // With 5 visible rows, i from 0 to 4 shows items current-2 through current+2; indices
            // outside the adapter return null and are skipped.
            String text = mAdapter.getItemText(mCurrentItem - mVisibleItems / 2 + i);
            if (text != null) {
                mPaint.setColor(i == mVisibleItems / 2 ? Color.BLACK : Color.GRAY);
                // The baseline sits at 65% of the row height so the text lands near the middle of
                // its row.
                canvas.drawText(text, getWidth() / 2f, h * i + h * 0.65f, mPaint);
            }
        }
    }
}
