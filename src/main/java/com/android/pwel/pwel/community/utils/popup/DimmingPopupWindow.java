/*
 * PopupWindow that fades the host activity's window alpha from 1.0 to 0.5 when shown with
 * showAtLocation and back to 1.0 on dismiss, over the duration given at construction in
 * milliseconds.
 */
package com.android.pwel.pwel.community.utils.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class DimmingPopupWindow extends PopupWindow {

    private long durationMillis;
    private Activity activity;

    public DimmingPopupWindow(Context context, Activity activity, long duration) {
        super(context);
        this.activity = activity;
        durationMillis = duration;
    }

    private void animateDim(float from, final float to) {
        // The same attributes object is changed on every frame and reapplied with setAttributes,
        // which is what makes each step visible.
        final WindowManager.LayoutParams p = activity.getWindow().getAttributes();  //获取当前窗口的参数值
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(durationMillis);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                p.alpha = (float) animation.getAnimatedValue();

                activity.getWindow().setAttributes(p);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        //设置背景颜色变化
        animateDim(1.0f, 0.5f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        animateDim(0.5f, 1.0f);
    }
}
