/*
 * Shows the user's comment messages as two tabs, received and sent, over one fragment container.
 * onCreate inflates the layout and then calls initView, initTab and initEvent in that order,
 * because the later two use the tab views that initView looks up. Both the start-up path and
 * onClick run the same two steps: recolour the tab headers, then replace the fragment in
 * R.id.fragment_content with a new list fragment for that tab.
 */
package com.android.pwel.pwel.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;

public class CommentMessageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mReceivedLayout;
    private View mReceivedLine;
    private TextView mReceivedTv;
    private LinearLayout mSendLayout;
    private View mSendLine;
    private TextView mSendTv;

    /**
     * Starts this screen from any Context with an explicit Intent and no extras, so the screen
     * needs no arguments.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommentMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_comment_layout);
        setActionBarTitle(getString(R.string.comment_title));
        initView();
        initTab();
        initEvent();
    }

    private void initEvent() {
        mReceivedLayout.setOnClickListener(this);
        mSendLayout.setOnClickListener(this);
    }

    /**
     * Opens on the received tab. The fragment is swapped in with replace, so the container ends up
     * holding only one list fragment.
     */
    private void initTab() {
        setFirstTab();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, ReceivedCommentListFragment.newInstance())
                .commit();
    }

    /**
     * setFirstTab and setSecondTab are mirror images. The active tab gets the dark text colour and
     * a selected underline, and the other tab gets the alternate colour with its underline
     * cleared. A third tab would need both methods extended.
     */
    private void setFirstTab() {
        mReceivedTv.setTextColor(getResources().getColor(R.color.text_black_new));
        mReceivedLine.setSelected(true);
        mSendTv.setTextColor(getResources().getColor(R.color.jinchi_color));
        mSendLine.setSelected(false);
    }

    private void setSecondTab() {
        mReceivedTv.setTextColor(getResources().getColor(R.color.jinchi_color));
        mReceivedLine.setSelected(false);
        mSendTv.setTextColor(getResources().getColor(R.color.text_black_new));
        mSendLine.setSelected(true);
    }

    private void initView() {
        mReceivedLayout = (LinearLayout) findViewById(R.id.received_layout);
        mReceivedLine = findViewById(R.id.received_line);
        mReceivedTv = (TextView) findViewById(R.id.received_tv);

        mSendLayout = (LinearLayout) findViewById(R.id.send_layout);
        mSendLine = findViewById(R.id.send_line);
        mSendTv = (TextView) findViewById(R.id.send_tv);

    }

    @Override
    public void onClick(View v) {
        // The click is passed up to BaseActivity first, and then handled here by the id of the
        // tapped tab container.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.received_layout:
                setFirstTab();
                // Each tap builds a new fragment through newInstance, even when the tapped
                // tab is already selected.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, ReceivedCommentListFragment.newInstance())
                        .commit();
                break;
            // Tapping the sent tab recolours the headers and swaps in a new sent-comments
            // fragment, which replaces whatever list was showing.
            case R.id.send_layout:
                setSecondTab();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, SentCommentListFragment.newInstance())
                        .commit();
                break;
            default:
                break;
        }
    }
}
