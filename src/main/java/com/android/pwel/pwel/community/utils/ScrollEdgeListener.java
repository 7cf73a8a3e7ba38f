package com.android.pwel.pwel.community.utils;

/**
 * HoveringScrollView滚到边缘时的回调: onScrolledToBottom() 滚到底部, onScrolledToTop() 回到顶部
 */
public interface ScrollEdgeListener {

    void onScrolledToBottom();

    void onScrolledToTop();
}
