/*
 * Static helpers with no shared state. Toasts use the application context rather than an activity,
 * so they can be shown from callbacks that outlive a page. The only state anywhere is the
 * last-click time inside each listener made by registerDoubleClickListener.
 */
package com.android.pwel.pwel.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.community.utils.TapListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具: 提示、进度框、尺寸和时间的转换
 */
public class AndTools {

    public static void showToast(int resId) {
        showToast(PWApplication.getApplication().getString(resId));
    }

    public static void showToast(String text) {
        Toast.makeText(PWApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog showProgress(Context context, String title, String message,
                                              boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    public static void dismissDialog(ProgressDialog dialog) {
        // A null dialog, or one that is no longer showing, is ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0
        // + 0.5, giving 15, and 1 dp at 1.5 is 1.5 + 0.5, giving 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 字数: 汉字算一个, 英文、数字和符号两个算一个 */
    public static long calculateTextLength(CharSequence text) {
        double len = 0;
        for (int i = 0; i < text.length(); i++) {
            // Characters below 128 count as half: "ab中" gives 0.5 + 0.5 + 1 = 2. Math.round rounds
            // halves up, so a lone "a" counts as 1.
            len += text.charAt(i) < 128 ? 0.5 : 1;
        }
        return Math.round(len);
    }

    /** 秒数转成 yyyy-MM-dd, 没有时间时为空 */
    public static String getStrTime(double seconds) {
        // Zero or negative seconds mean no time and give an empty string.
        if (seconds <= 0) {
            return "";
        }
        // Seconds are turned back into milliseconds, and the date is formatted in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date((long) (seconds * 1000)));
    }

    /** 用图片加载器显示网络图片 */
    public static void displayImage(DisplayImageOptions options, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(PWApplication.getApplication(), text, duration).show();
    }

    /** 单击立即回调onSingleTap; 双击超时内的第二次点击再回调onDoubleTap */
    public static void registerDoubleClickListener(View view, final TapListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                // A click within the double-tap timeout of the last single tap counts as a double
                // tap. lastClick is then reset to 0, so a third quick click starts over as a
                // single tap. A double tap therefore calls onSingleTap for the first click and
                // onDoubleTap for the second.
                if (now - lastClick <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastClick = 0;
                    listener.onDoubleTap(v);
                } else {
                    lastClick = now;
                    listener.onSingleTap(v);
                }
            }
        });
    }
}
