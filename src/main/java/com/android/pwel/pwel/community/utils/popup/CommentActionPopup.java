/*
 * Action popup for one comment: the first option opens the reply editor, the second deletes the
 * comment when the current user wrote it and reports it otherwise. Both actions need the two login
 * flags to be true, otherwise the login screen opens, and every tap dismisses the popup. A delete
 * changes the list only after the server echoes the comment id, by removing the row at the adapter
 * position given at construction.
 */
package com.android.pwel.pwel.community.utils.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.activity.CompileActivity;
import com.android.pwel.pwel.community.activity.DetailsCommunityActivity;
import com.android.pwel.pwel.community.activity.ReportActivity;
import com.android.pwel.pwel.model.DeleteCommentModel;
import com.android.pwel.pwel.model.FeedDetailCriticModel;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class CommentActionPopup extends CriticActionPopup {


    private DetailsCommunityActivity.CriticAdapter adapter;
    private int position;
    private FeedDetailCriticModel.ResultsBean critic;
    private Context context;
    private String feedId;

    /**
     * super builds the window and calls both bind methods before these fields are assigned, so the
     * bind methods may use only their parameters directly; the fields are read later inside click
     * listeners, when they are already set.
     */
    public CommentActionPopup(Context context, FeedDetailCriticModel.ResultsBean critic,DetailsCommunityActivity.CriticAdapter adapter, int position,String feedId) {
        super(context, critic);
        this.context = context;
        this.adapter = adapter;
        this.position = position;
        this.critic = critic;
        this.feedId = feedId;
    }

    @Override
    protected void bindSecondOption(FeedDetailCriticModel.ResultsBean item, TextView textView) {
       final String creatorId = item.getCreator().getId();
        // Ownership is decided once, when the popup is built, by comparing the creator id with the
        // current uid; the same flag picks both the label and the action.
        final  boolean isOwnComment = creatorId.equals(PWApplication.getApplication().getUmengUid());
        if (isOwnComment){
            textView.setText(R.string.delete);
        }else {
            textView.setText(R.string.report);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login flags must be true; otherwise the login screen opens with the caller
                // name string, and the chosen action is not run.
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()){
                    if (isOwnComment){
                        deleteComment();
                    }else {
                        reportComment();
                    }
                }else {
                    LoginActivity.launch(context,"DetailsCommunityActivity.class");
                }
                dismiss();
            }
        });
    }

    private void reportComment() {
        ReportActivity.launch(context,critic.getId(),critic.getCreator().getName(),critic.getContent(),ReportActivity.COMMENT_TYPE);
    }

    /**
     * Sends a DELETE request with comment_id and the current access token; only the success
     * callback touches the adapter, and failure shows a network error toast.
     */
    private void deleteComment() {
        String delete_url = "https://rest.wsq.umeng.com/0/comment?ak=YOUR_UMENG_APPKEY&access_token=" + PWApplication.getApplication().getUmengToken();
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", critic.getId());
        NetworkRequest.delete(delete_url, params, DeleteCommentModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleDeleteResponse((DeleteCommentModel) o);
            }

            public void handleDeleteResponse(DeleteCommentModel model) {
                // The row is removed only when the returned id equals this comment's id; position
                // is the index captured at construction.
                if (model.getId().equals(critic.getId())) {
                    adapter.removeCritic(position);
                    adapter.notifyDataSetChanged();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        });
    }

    @Override
    protected void bindFirstOption(FeedDetailCriticModel.ResultsBean item, TextView textView) {
        textView.setText(R.string.reply_comment);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PWApplication.getApplication().getIsUmengLogin() && PWApplication.getApplication().isLogin()){
                    replyComment();
                }else {
                    LoginActivity.launch(context,"DetailsCommunityActivity.class");
                }
                dismiss();
            }
        });
    }

    private void replyComment() {
        // The extras carry the publish type, feed id, the replied comment id and its author id;
        // context is cast to Activity so the result with COMMENT_DETAL_RESULT returns to that
        // activity.
        Intent intent =  new Intent();
        intent.setClass(context,CompileActivity.class);
        intent.putExtra("publish__type_key",CompileActivity.PUBLISH_COMMENT_DETAI);
        intent.putExtra("pulish_feed_id_key",feedId);
        intent.putExtra("pulish_reply_id_key",critic.getId());
        intent.putExtra("pulish_reply_uid_key",critic.getCreator().getId());
        ((Activity)context).startActivityForResult(intent,DetailsCommunityActivity.COMMENT_DETAL_RESULT);
    }
}
