/*
 * Draws one line of white text centered in its bounds, resizing it on every draw to fit them;
 * alpha and color filter go straight to its Paint.
 */
package com.android.pwel.pwel.newhome;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 在自身范围中间画一行白字, 字号随范围大小变化
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text) {
        // A null text becomes empty, so draw can call length() safely.
        mText = text == null ? "" : text;
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Size is the smaller of a third of the height and 80% of the width split per character;
        // for 90x90 bounds and "ab", min(30, 36) gives 30. Math.max keeps empty text from dividing
        // by zero.
        mPaint.setTextSize(Math.min(bounds.height() / 3f, bounds.width() * 0.8f / Math.max(1, mText.length())));
        // ascent is negative, so this shifts the baseline to center the glyphs vertically.
        float y = bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), y, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
