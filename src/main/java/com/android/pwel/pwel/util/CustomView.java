/*
 * Draws a faint full circle, a white arc starting at the top whose sweep is the score's share of
 * 360 degrees, the score and comment in the centre, and a hint line at the bottom. Each setter
 * stores its value and requests a redraw. onDraw recomputes the geometry from the current size
 * every time.
 */
package com.android.pwel.pwel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页饮食评分圆环: 圆环按分数(0-100)画出进度, 中间是分数和评语, 下面一行是提示(如"最近七日分析结果").
 * setProgress可在后台线程调用.
 */
public class CustomView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Volatile because setProgress may run off the main thread while onDraw reads the value.
     */
    private volatile int mProgress;
    private String mText = "";
    private String mValue = "";

    public CustomView(Context context) {
        this(context, null);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 评语 */
    public void setText(String text) {
        mText = text;
        invalidate();
    }

    /** 圆环下方的提示 */
    public void setValue(String value) {
        mValue = value;
        invalidate();
    }

    /** 分数, 0-100 */
    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 6 * density;
        // 24 dp at the bottom is kept for the hint line, and the stroke width is subtracted so the
        // thick ring fits inside the view. Example at density 2 in a 300×324 px view: stroke is
        // 12, size = min(300, 276) − 12 = 264, and left = 18, so the ring spans 18 to 282
        // horizontally.
        float size = Math.min(getWidth(), getHeight() - 24 * density) - stroke;
        float left = (getWidth() - size) / 2;
        mOval.set(left, stroke / 2, left + size, stroke / 2 + size);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(0x66ffffff);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.WHITE);
        // The arc starts at −90 degrees, the top of the circle; a score of 75 sweeps 360 × 75 /
        // 100 = 270 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
        mTextPaint.setTextSize(36 * density);
        canvas.drawText(String.valueOf(mProgress), mOval.centerX(), mOval.centerY(), mTextPaint);
        mTextPaint.setTextSize(13 * density);
        canvas.drawText(mText, mOval.centerX(), mOval.centerY() + 22 * density, mTextPaint);
        canvas.drawText(mValue, mOval.centerX(), getHeight() - 6 * density, mTextPaint);
    }
}
