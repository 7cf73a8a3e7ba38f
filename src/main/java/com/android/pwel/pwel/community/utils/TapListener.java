package com.android.pwel.pwel.community.utils;

import android.view.View;

/**
 * Single and double taps on a view, as AndTools.registerDoubleClickListener reports them.
 */
public interface TapListener {
    void onSingleTap(View v);

    void onDoubleTap(View v);
}
