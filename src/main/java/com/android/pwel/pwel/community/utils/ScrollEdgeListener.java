package com.android.pwel.pwel.community.utils;

/**
 * HoveringScrollView滚到边缘时的回调: a() 滚到底部, b() 回到顶部
 */
public interface ScrollEdgeListener {

    void a();

    void b();
}
