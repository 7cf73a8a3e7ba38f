/*
 * A FrameLayout that lets a separate listener look at each touch before its children do. When that
 * listener's onTouch returns true, the layout intercepts the gesture, and its remaining events go
 * to this view's own OnTouchListener and onTouchEvent instead of the children.
 */
package com.android.pwel.pwel.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 可以在分发给子视图之前截获触摸的容器: 截获监听返回true时, 后面的事件交给自己的OnTouchListener.
 */
public class InterruptTouchView extends FrameLayout {

    private OnTouchListener mInterruptListener;

    public InterruptTouchView(Context context) {
        super(context);
    }

    public InterruptTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterruptTouchListener(OnTouchListener listener) {
        mInterruptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterruptListener != null && mInterruptListener.onTouch(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // 截获之后的事件都要收下, 拖动才能继续
        return true;
    }
}
