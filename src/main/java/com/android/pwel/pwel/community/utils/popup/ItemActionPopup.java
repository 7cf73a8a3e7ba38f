/*
 * Base popup for feed item actions, built like CriticActionPopup but for ResultsBean items: a
 * dimming window as wide as the screen less 80dp, showing two text options filled by
 * bindFirstOption and bindSecondOption. The constructor configures the window, inflates the
 * layout, sets it as content and then calls the two hooks in that order. A touch outside the popup
 * dismisses it.
 */
package com.android.pwel.pwel.community.utils.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.picselect.util.ScreenUtils;
import com.android.pwel.pwel.community.utils.UiUtils;
import com.android.pwel.pwel.model.ResultsBean;

public abstract class ItemActionPopup extends DimmingPopupWindow {

    private View contentView;
    public ResultsBean item;
    private LinearLayout container;
    private TextView firstTextView;
    private TextView secondTextView;

    public ItemActionPopup(Context context, ResultsBean item) {
        // context is cast to Activity for the dimming parent, so a non-Activity context throws
        // ClassCastException; 300 is the dim animation length in milliseconds.
        super(context, (Activity) context, 300);
        this.item = item;
        configureWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.home_weiboitem_arrow_popwindow, null);
        setContentView(contentView);
        // item is already set and the content inflated, so the hooks can use both, but subclass
        // fields are not yet assigned.
        bindViews();
    }

    private void bindViews() {
        firstTextView = (TextView) contentView.findViewById(R.id.first_tv);
        secondTextView = (TextView) contentView.findViewById(R.id.second_tv);
        bindFirstOption(item, firstTextView);
        bindSecondOption(item, secondTextView);
    }

    protected abstract void bindSecondOption(ResultsBean item, TextView textView);

    protected abstract void bindFirstOption(ResultsBean item, TextView textView);

    private void configureWindow(final Context context) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int horizontalMargin = UiUtils.dpToPx(context, 80);
        // e.g. a 1080 px screen at density 3 gives 1080 - 240 = 840 px.
        int popWidth = screenWidth - horizontalMargin;

        setWindowLayoutMode(popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(popWidth);
        // The WRAP_CONTENT height mode set above overrides this explicit height of 1.
        setHeight(1);
        //设置弹出窗体可点击
        setFocusable(true);
        //设置点击外部消失
        setOutsideTouchable(true);
        //设置弹出和消失的动
        setAnimationStyle(R.style.weiboitem_arrow_popwup_style);
        // 设置弹出窗体的背景
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_weiboitem_arrow_pop_corner_bg));


        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isDone = false;
                // Only ACTION_OUTSIDE is consumed; other touches return false and reach the popup
                // content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    ItemActionPopup.this.dismiss();
                    isDone = true;
                }
                return isDone;
            }
        });
    }
}
