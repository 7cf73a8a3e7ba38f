/*
 * Returns the display width in pixels for the context's current configuration, so the value
 * changes when the screen rotates.
 */
package com.android.pwel.pwel.community.picselect.util;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
