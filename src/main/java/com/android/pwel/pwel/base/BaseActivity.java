/*
 * Base activity for pages that include the shared title bar. Once the content is set, the back
 * view mBack, if present, is wired to finish the page. Each setter looks up one title-bar view by
 * id, fills it and, except the listener setters, makes it visible. Callers must only use a setter
 * when the current layout contains that id.
 */
package com.android.pwel.pwel.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pwel.pwel.R;

/**
 * 页面基类. 布局里include了title_bar的页面用这里的方法设置标题栏: 返回键关闭页面
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onContentChanged() {
        // onContentChanged runs after every setContentView, so the back view is hooked up for
        // whatever layout the subclass sets, with nothing for the subclass to call.
        super.onContentChanged();
        View back = findViewById(R.id.mBack);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A subclass that overrides onClick must call super, or back stops closing the page.
        if (v.getId() == R.id.mBack) {
            finish();
        }
    }

    public void setActionBarTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText(title);
        // 布局里隐藏的标题栏(activity_basecommunity_layout)在设置标题时显示
        ((View) titleView.getParent()).setVisibility(View.VISIBLE);
    }

    public void setLeftText(String text) {
        TextView left = (TextView) findViewById(R.id.left_text);
        left.setText(text);
        left.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        TextView right = (TextView) findViewById(R.id.right_text);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        // Resource-id overload: resolves the string, then behaves exactly like
        // setRightText(String).
        setRightText(getString(resId));
    }

    public void setRightTextDrawable(int resId) {
        TextView right = (TextView) findViewById(R.id.right_text);
        // Puts the drawable on the right side of the text; the zeros leave the other three sides
        // without a drawable.
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        right.setVisibility(View.VISIBLE);
    }

    public void setRightTextOnclickListener(View.OnClickListener listener) {
        // Only sets the listener; the view's visibility is left as it is.
        findViewById(R.id.right_text).setOnClickListener(listener);
    }

    public void setRightImageResId(int resId) {
        ImageView right = (ImageView) findViewById(R.id.right_image);
        right.setImageResource(resId);
        right.setVisibility(View.VISIBLE);
    }

    public void setRightImageOnclickListener(View.OnClickListener listener) {
        // As with the right text, visibility comes from setRightImageResId, not from this call.
        findViewById(R.id.right_image).setOnClickListener(listener);
    }

    public void setDeleteImg(int resId) {
        ImageView delete = (ImageView) findViewById(R.id.delete_img);
        delete.setImageResource(resId);
        delete.setVisibility(View.VISIBLE);
    }

    public void setDeleteImgOnclickListener(View.OnClickListener listener) {
        findViewById(R.id.delete_img).setOnClickListener(listener);
    }

    /** 子类处理消息的钩子 */
    protected void handleMessage(android.os.Message msg) {
    }
}
