/*
 * Supplies the sent-comments page requests for the abstract message list. Both request hooks call
 * requestComments, which first sets the inherited page counter and then issues a GET for up to ten
 * sent comments on that page. The base class's callbacks are passed the response or error
 * unchanged.
 */
package com.android.pwel.pwel.message;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.model.MessageResultModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

/**
 * 发出的消息Fragment
 */
public class SentCommentListFragment extends AbstractMessageListFragment {

    /**
     * The arguments bundle is empty; only the instance is needed.
     */
    public static SentCommentListFragment newInstance() {
        SentCommentListFragment fragment = new SentCommentListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void requestFirstPage(Response.Listener<MessageResultModel> listener, Response.ErrorListener errorListener) {
        requestComments(listener, errorListener, STATE_FIRST_PAGE);
    }

    @Override
    protected void requestNextPage(Response.Listener<MessageResultModel> listener, Response.ErrorListener errorListener) {
        requestComments(listener, errorListener, STATE_NEXT_PAGE);
    }

    @Override
    protected int getMessageType() {
        // 1 selects the sent row layout in the base class, and these rows get no reply button.
        return 1;
    }

    /**
     * The page is reset to 1 for a first page or incremented for a next page before the URL is
     * built. A failed next page is rolled back by the base class.
     */
    private void requestComments(final Response.Listener<MessageResultModel> listener, final Response.ErrorListener errorListener, int state) {
        if (state == STATE_FIRST_PAGE) {
            page = 1;
        } else {
            page++;
        }
        String GET_COMMENTS_URL = "https://rest.wsq.umeng.com/0/my/comments?ak=YOUR_UMENG_APP_KEY";
        String suffix = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String pageSuffix = "&page=" + String.valueOf(page);
        // Same endpoint as the received list; only the type value sent distinguishes the two
        // lists, ten items per page.
        String TYPE = "&type=sent&count=10";
        // The response and error are passed straight to the base class callbacks, which update the
        // list and the footer.
        NetworkRequest.get(GET_COMMENTS_URL + suffix + pageSuffix + TYPE, MessageResultModel.class, new Response.Listener<MessageResultModel>() {
            @Override
            public void onResponse(MessageResultModel response) {
                handleResponse(response);
            }

            private void handleResponse(MessageResultModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        });
    }
}
