/*
 * ImageView that clips its content to a rounded rectangle covering the whole view. The corner
 * radius is fixed at construction from the display density. The clip path is rebuilt on every draw
 * from the current width and height.
 */
package com.android.pwel.pwel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners (avatars, topic icons).
 */
public class RoundCornerImageView extends ImageView {
    private final Path clip = new Path();
    private final float radius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6dp converted to pixels, e.g. 12 px at density 2.0.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        // The clip applies only between save and restore, around super.onDraw.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
