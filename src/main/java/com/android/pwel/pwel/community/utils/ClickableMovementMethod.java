/*
 * Movement method that finds the span under a touch by turning the touch point into a text offset.
 * It consumes DOWN and fires onClick on UP, but only when a ClickableSpan or ClickableImageSpan
 * lies at that offset. One shared instance is created lazily.
 */
package com.android.pwel.pwel.community.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Sends a tap on a ClickableSpan or ClickableImageSpan to its onClick; other touches fall
 * through to the views below, so a row stays tappable.
 */
public class ClickableMovementMethod extends BaseMovementMethod {
    /**
     * Created on the first getInstance call and shared afterwards; there is no synchronization, so
     * getInstance is meant for the UI thread.
     */
    private static ClickableMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        // Moves and cancels are not handled; returning false leaves them to other handlers.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        // Touch coordinates become layout coordinates by subtracting the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        ClickableImageSpan[] images = buffer.getSpans(offset, offset, ClickableImageSpan.class);
        if (links.length == 0 && images.length == 0) {
            return false;
        }
        // DOWN returns true so the matching UP is delivered here. The click fires only on UP, and
        // a text link wins over an image span at the same offset.
        if (action == MotionEvent.ACTION_UP) {
            if (links.length > 0) {
                links[0].onClick(widget);
            } else {
                images[0].onClick(widget);
            }
        }
        return true;
    }
}
