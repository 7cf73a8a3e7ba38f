/*
 * Subclass of CircleImageView that adds no behavior and draws with the same circular clip.
 */
package com.android.pwel.pwel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片, 同CircleImageView
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
