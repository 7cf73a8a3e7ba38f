/*
 * Horizontal ruler drawn with the current value under a fixed centre pointer; dragging the ruler
 * changes the value. setRange sets the value, the maximum and the ticks per major division, and
 * getTickValue turns these into the value of one tick. A drag is measured from the touch-down
 * point, snapped to whole ticks and clamped to 0..max. The listener is called only when the value
 * actually changes. onDraw uses the same tick value to place the marks around the centre.
 */
package com.android.pwel.pwel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刻度尺: 中间的指针指着当前的量, 左右拖动尺子改变它, 每变一格回调一次.
 * accuracy是每一大格里的小格数: 10时一小格为1(大格10), 2时为0.5, 4时为0.25(大格都是1).
 */
public class TuneWheel extends View {

    public interface ValueChangeListener {
        void onValueChange(float value);
    }

    private static final int TICK_DP = 10;

    private ValueChangeListener mListener;
    private double mValue;
    private double mMax = 100;
    private int mAccuracy = 10;
    /**
     * Pixel distance between ticks: 10dp times density, e.g. 30 px at density 3.0.
     */
    private final float mTickSpace;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mDownX;
    private double mDownValue;

    public TuneWheel(Context context) {
        this(context, null);
    }

    public TuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTickSpace = TICK_DP * getResources().getDisplayMetrics().density;
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        mListener = listener;
    }

    /** 当前的量value, 最大max, 每一大格的小格数accuracy */
    public void setRange(double value, double max, int accuracy) {
        // Zero or negative accuracy falls back to 10. The value is clamped into 0..max without
        // notifying the listener.
        mAccuracy = accuracy > 0 ? accuracy : 10;
        mMax = max;
        mValue = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public double getValue() {
        return mValue;
    }

    /** 一小格的量 */
    public double getTickValue() {
        // Accuracy 10 gives ticks of 1 with a major mark every 10. Otherwise a major division
        // spans 1, so 2 gives 0.5, 4 gives 0.25 and 5 gives 0.2.
        return (mAccuracy == 10 ? 10.0 : 1.0) / mAccuracy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownValue = mValue;
                // Stops scrolling parents from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // 尺子向左拖, 指针指到更大的刻度
                int ticks = Math.round((mDownX - event.getX()) / mTickSpace);
                double tick = getTickValue();
                // Computed from the value at touch-down, so rounding does not build up over many
                // moves, and the result snaps onto the tick grid. For example, with tick 0.5,
                // start 60.3 and three ticks left: round(120.6 + 3) = 124, giving 62.0.
                double value = Math.round(mDownValue / tick + ticks) * tick;
                value = Math.max(0, Math.min(mMax, value));
                if (value != mValue) {
                    mValue = value;
                    invalidate();
                    if (mListener != null) {
                        // Narrowed to float for the callback; getValue still returns the double.
                        mListener.onValueChange((float) mValue);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float center = width / 2f;
        double tick = getTickValue();
        // Index of the tick nearest the value; it is drawn at the centre.
        long current = Math.round(mValue / tick);
        // The number of ticks that fit in half the width, plus one so both edges are covered.
        int half = (int) (center / mTickSpace) + 1;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
        for (long i = current - half; i <= current + half; i++) {
            // Skips ticks below zero or above max. The small epsilon keeps the last tick when
            // floating-point error pushes i * tick just over max.
            if (i < 0 || i * tick > mMax + 1e-9) {
                continue;
            }
            float x = center + (i - current) * mTickSpace;
            // Every accuracy-th tick is major and drawn at half height. With accuracy 4, index 8
            // (value 2.0) is major and index 9 is a quarter-height minor tick.
            boolean major = i % mAccuracy == 0;
            canvas.drawLine(x, 0, x, major ? height / 2f : height / 4f, mPaint);
        }
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4);
        // The pointer stays fixed at the centre while the ruler moves under it.
        canvas.drawLine(center, 0, center, height * 2 / 3f, mPaint);
    }
}
