/*
 * Shows a menu of three message categories (comments, likes, notices) with unread counts and opens
 * the matching activity when one is tapped. initViews looks up the views, starts one network
 * request for the counts, and then registers this fragment as the click listener for the three
 * rows. The count request and the click routing do not depend on each other.
 */
package com.android.pwel.pwel.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.model.NoticeNumModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

/**
 * 我的消息Fragment
 */
public class MineMessageFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout commentLayout;
    private RelativeLayout likeLayout;
    private RelativeLayout noticeLayout;
    private ImageView commentArrow;
    private ImageView likeArrow;
    private ImageView noticeArrow;
    private TextView commentNum;
    private TextView likeNum;
    private TextView noticeNum;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_message_layout;
    }

    /**
     * The arguments bundle is empty; only the instance is needed.
     */
    public static BaseFragment newInstance() {
        BaseFragment fragment = new MineMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        commentLayout = (RelativeLayout) mFragmentView.findViewById(R.id.comment_layout);
        likeLayout = (RelativeLayout) mFragmentView.findViewById(R.id.like_layout);
        noticeLayout = (RelativeLayout) mFragmentView.findViewById(R.id.notice_layout);
        commentArrow = (ImageView) mFragmentView.findViewById(R.id.comment_arrow);
        likeArrow = (ImageView) mFragmentView.findViewById(R.id.like_arrow);
        noticeArrow = (ImageView) mFragmentView.findViewById(R.id.notice_arrow);
        commentNum = (TextView) mFragmentView.findViewById(R.id.comment_num);
        likeNum = (TextView) mFragmentView.findViewById(R.id.like_num);
        noticeNum = (TextView) mFragmentView.findViewById(R.id.notice_num);
        // The request runs asynchronously, so counts appear after the rows are already clickable.
        loadNoticeCounts();
        bindClickListeners();
    }

    private void loadNoticeCounts() {
        // The endpoint is combined with the application's stored access token to form the GET
        // request URL.
        String GET_NOTICE_NUM_URL = "https://rest.wsq.umeng.com/0/user/message_box?ak=YOUR_UMENG_APP_KEY";
        String suffix = "&access_token=" + PWApplication.getApplication().getUmengToken();
        NetworkRequest.get(GET_NOTICE_NUM_URL + suffix, NoticeNumModel.class, new Response.Listener<NoticeNumModel>() {
            @Override
            public void onResponse(NoticeNumModel response) {
                handleNoticeCounts(response);
            }

            private void handleNoticeCounts(NoticeNumModel response) {
                int like = response.getLike();
                int comment = response.getComment();
                int notice = response.getNotice();
                // Each nonzero count replaces that row's arrow with the number, for example a
                // comment count of 3 shows "3" and hides the comment arrow. A zero count leaves
                // the row as the layout defines it.
                if (comment != 0) {
                    commentNum.setText("" + comment);
                    commentNum.setVisibility(View.VISIBLE);
                    commentArrow.setVisibility(View.GONE);
                }
                if (like != 0) {
                    likeNum.setText("" + like);
                    likeNum.setVisibility(View.VISIBLE);
                    likeArrow.setVisibility(View.GONE);
                }
                if (notice != 0) {
                    noticeNum.setText("" + notice);
                    noticeNum.setVisibility(View.VISIBLE);
                    noticeArrow.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves all three rows in their layout state, without any message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void bindClickListeners() {
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
    }

    /**
     * Routes by view id. Any id other than the three rows does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_layout:
                CommentMessageActivity.launch(getActivity());
                break;
            case R.id.like_layout:
                LikeMessageActivity.launch(getActivity());
                break;
            case R.id.notice_layout:
                NoticeMessageActivity.launch(getActivity());
                break;
        }
    }
}
