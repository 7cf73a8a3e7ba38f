/*
 * Pins one child at the viewport top by shifting it with translationY on every scroll, and reports
 * edge hits to a listener. setTopView raises the view's Z only if it can already be found, while
 * the scroll handler looks it up by id again on each call.
 */
package com.android.pwel.pwel.community.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.android.pwel.pwel.community.utils.ScrollEdgeListener;

/**
 * 悬停的ScrollView: setTopView给出的控件滚出顶部后停在顶部; 滚到底部或顶部时通知ScrollEdgeListener
 */
public class HoveringScrollView extends ScrollView {

    private int mTopViewId;
    private ScrollEdgeListener mScrollEdgeListener;

    public HoveringScrollView(Context context) {
        super(context);
    }

    public HoveringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopView(int id) {
        mTopViewId = id;
        View top = findViewById(id);
        if (top != null) {
            // 悬停时盖在后面滚上来的内容之上
            ViewCompat.setTranslationZ(top, 1);
        }
    }

    public void setScrollEdgeListener(ScrollEdgeListener listener) {
        mScrollEdgeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View top = findViewById(mTopViewId);
        if (top != null) {
            // The offset is how far the scroll has passed the view's own top, clamped at 0: with
            // getTop() 300 and a scroll of 420 the view moves down 120 and stays visible at the
            // top; at a scroll of 200 it stays in place.
            top.setTranslationY(Math.max(0, t - top.getTop()));
        }
        if (mScrollEdgeListener != null && getChildCount() > 0) {
            // The bottom is reached when the scroll plus the visible height covers the first
            // child's height, e.g. 1500 + 800 >= 2300. Bottom is tested first, so at most one
            // callback fires per scroll event.
            if (t + getHeight() >= getChildAt(0).getHeight()) {
                mScrollEdgeListener.onScrolledToBottom();
            } else if (t == 0) {
                mScrollEdgeListener.onScrolledToTop();
            }
        }
    }
}
