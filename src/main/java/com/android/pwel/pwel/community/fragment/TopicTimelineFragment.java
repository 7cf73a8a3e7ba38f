/*
 * Supplies the feed of one topic to CommunityListFragment by overriding its request hooks, all of
 * which go through loadTimeline. loadTimeline sets the inherited pageNumber (resetting it on a
 * first load, incrementing it otherwise), builds the timeline URL with the topic id stored in the
 * arguments, and passes the parsed MyCommunityModel or the error straight to the listeners it was
 * given.
 */
package com.android.pwel.pwel.community.fragment;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.community.CommunityListFragment;
import com.android.pwel.pwel.model.MyCommunityModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

/**
 * 话题时间轴
 */
public class TopicTimelineFragment extends CommunityListFragment {

    public static final String TOPIC_ID_KEY = "topic_detai_id_key";

    /**
     * Stores the topic id that loadTimeline reads back through getArguments, so the fragment needs
     * to be created through this method.
     */
    public static TopicTimelineFragment newInstance(String topicId) {
        TopicTimelineFragment f = new TopicTimelineFragment();
        Bundle args = new Bundle();
        args.putString(TOPIC_ID_KEY, topicId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void requestCommunityList(Response.Listener<MyCommunityModel> listener
            , Response.ErrorListener errorListener) {

        // loadType 0 resets pageNumber to 1, so a first load always asks for page 1.
        loadTimeline(listener, errorListener, 0);
    }

    @Override
    protected void requestCollectList(Response.Listener<MyCommunityModel> listener
            , Response.ErrorListener errorListener) {

        // Uses loadType 1, like requestMoreList, so each call advances pageNumber instead of restarting
        // at page 1.
        loadTimeline(listener, errorListener, 1);
    }

    @Override
    protected void requestMoreList(Response.Listener<MyCommunityModel> listener
            , Response.ErrorListener errorListener) {

        // loadType 1 increments pageNumber before the request.
        loadTimeline(listener, errorListener, 1);
    }

    @Override
    protected int getListType() {
        return 5;
    }

    /**
     * 加载话题时间轴
     * @param loadType 加载类型(0 首次加载，1 加载更多)
     */
    private void loadTimeline(Response.Listener<MyCommunityModel> listener,
                              Response.ErrorListener errorListener, int loadType) {
        // Example: a first load requests page 1, and two more-list calls then request pages 2 and
        // 3.
        if (loadType == 0) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }

        String access_token = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String page = "&page=" + String.valueOf(pageNumber);
        String topicId = "&topic_id=" + getArguments().getString(TOPIC_ID_KEY);

        // Asks for 10 items per page with order=0, for the topic stored under TOPIC_ID_KEY.
        String url = "https://rest.wsq.umeng.com/0/feed/topic_timeline?ak=YOUR_UMENG_APP_KEY" + access_token
                + page + "&count=10" + topicId
                + "&order=0";

        // Both callbacks forward the parsed model or the error unchanged to the listeners from
        // CommunityListFragment.
        NetworkRequest.get(url, MyCommunityModel.class,
                new Response.Listener<MyCommunityModel>() {
                    @Override
                    public void onResponse(MyCommunityModel response) {
                        deliverModel(response);
                    }

                    private void deliverModel(MyCommunityModel model) {
                        listener.onResponse(model);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });

    }

}
