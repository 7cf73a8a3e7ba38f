/*
 * Bottom menu for a post's detail page, built on the shared share/report layout. Share sends a
 * plain-text intent through the system chooser; report opens ReportActivity as FEED_TYPE with the
 * feed id, creator name and content; cancel only closes the menu. Each action closes the menu
 * after starting its activity.
 */
package com.android.pwel.pwel.community.utils.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.ReportActivity;

/**
 * 帖子详情"更多"的底部菜单: 分享(系统的分享选择), 举报该帖子, 取消
 */
public class ShareReportPopWindow extends DimmingPopupWindow {

    /**
     * imgUrl is the feed's first image (or ""); the shared text carries the content and the link.
     */
    public ShareReportPopWindow(final Context context, final String shareLink, String imgUrl, final String feedId,
                                final String creatorName, final String content) {
        // The cast requires context to be an Activity, otherwise it throws.
        super(context, (Activity) context, 300);
        View view = LayoutInflater.from(context).inflate(R.layout.share_report_pop_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Together with focusable and outside-touchable, this background lets a tap outside or the
        // back key dismiss the menu.
        setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        view.findViewById(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is the creator's name and the text is the content, a space, then the
                // link; for example, content "Nice day" with link L gives "Nice day L".
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, creatorName);
                intent.putExtra(Intent.EXTRA_TEXT, content + " " + shareLink);
                // Wrapping the intent in a chooser shows the app list on every share instead of
                // reusing a remembered default.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                dismiss();
            }
        });
        view.findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feed id is passed where PeoplePopWindow passes a user id; FEED_TYPE tells
                // the report page which one it received.
                ReportActivity.launch(context, feedId, creatorName, content, ReportActivity.FEED_TYPE);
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
