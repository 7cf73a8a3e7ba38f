/*
 * Base PopupWindow whose constructor installs a semi-transparent black ColorDrawable as the
 * background, so subclasses start with a non-null background.
 */
package com.android.pwel.pwel.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * 弹出窗口的基类: 半透明背景, 点返回键可关闭
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
