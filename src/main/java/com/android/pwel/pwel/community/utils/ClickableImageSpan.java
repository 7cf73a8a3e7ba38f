package com.android.pwel.pwel.community.utils;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * An image in text (a web link's icon) that ClickableMovementMethod makes tappable.
 */
public abstract class ClickableImageSpan extends ImageSpan {

    public ClickableImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public abstract void onClick(View widget);
}
