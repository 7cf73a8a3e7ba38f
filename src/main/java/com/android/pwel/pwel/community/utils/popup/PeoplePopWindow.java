/*
 * Bottom menu for a user's page. It reuses the share/report layout with the share item hidden,
 * leaving report and cancel. Report opens ReportActivity as PEOPLE_TYPE with the user's id, name
 * and content, then closes the menu; cancel only closes it.
 */
package com.android.pwel.pwel.community.utils.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.ReportActivity;

/**
 * 用户主页"更多"的底部菜单: 举报该用户, 取消
 */
public class PeoplePopWindow extends DimmingPopupWindow {

    public PeoplePopWindow(final Context context, final String uid, final String name, final String content) {
        // The cast requires context to be an Activity, otherwise it throws.
        super(context, (Activity) context, 300);
        View view = LayoutInflater.from(context).inflate(R.layout.share_report_pop_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with the background set below, focusable and outside-touchable let a tap
        // outside or the back key dismiss the menu.
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        // Hidden because this menu offers no share action.
        view.findViewById(R.id.share_tv).setVisibility(View.GONE);
        TextView report = (TextView) view.findViewById(R.id.report_tv);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.launch(context, uid, name, content, ReportActivity.PEOPLE_TYPE);
                // The report page opens first, then the menu closes.
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
