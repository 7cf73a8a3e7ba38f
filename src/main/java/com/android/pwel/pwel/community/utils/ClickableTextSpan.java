package com.android.pwel.pwel.community.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable @name or #topic# in a post: drawn in the link colour, not underlined.
 */
public abstract class ClickableTextSpan extends ClickableSpan {
    private final int color;

    public ClickableTextSpan(Context context) {
        color = context.getResources().getColor(com.android.pwel.pwel.R.color.community_link);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
