/*
 * Fetches one batch of up to 10 community topics each time initViews runs. It shows each topic's
 * icon, its name wrapped in '#' and its description, and opens TopicCommonActivity with the tapped
 * topic's id and name. The adapter and the click handler both read mTopics directly. A non-empty
 * response replaces that list and notifies the adapter; an empty response keeps the old rows, and
 * an error only shows a toast.
 */
package com.android.pwel.pwel.community.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.community.activity.TopicCommonActivity;
import com.android.pwel.pwel.model.TopicBean;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.RoundCornerImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表
 */
public class TopicListFragment extends BaseFragment {

    private ListView mListView;
    private TopicAdapter mAdapter;
    /**
     * Shared by TopicAdapter and the click handler; it is replaced wholesale only by a non-empty
     * response.
     */
    private List<TopicBean.ResultsBean> mTopics = new ArrayList<TopicBean.ResultsBean>();

    // DisplayImageOptions
    private final DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

    /**
     * The arguments bundle is left empty, because the fragment reads no arguments.
     */
    public static TopicListFragment newInstance() {

        Bundle args = new Bundle();
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mListView = (ListView)mFragmentView.findViewById(R.id.listview);
        mAdapter = new TopicAdapter();
        mListView.setAdapter(mAdapter);
        // No header or footer is added, so the click position indexes mTopics directly.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TopicCommonActivity
                        .launch(getActivity(),
                                mTopics.get(position).getId(),
                                mTopics.get(position).getName());
            }
        });
        // Requests the topics right after the adapter is attached, so the response has an adapter
        // to notify.
        loadTopics();
    }

    /**
     * 加载话题列表
     * 直接获取友盟社区话题
     */
    private void loadTopics() {
        String access_token = "&access_token=" + PWApplication.getApplication().getUmengToken();
        // No page parameter is sent, so only the first batch of 10 is ever requested.
        String pageCount = "&count=10";

        String url = "https://rest.wsq.umeng.com/0/topic/community/topics?ak=YOUR_UMENG_APP_KEY"
                + access_token + pageCount;

        NetworkRequest.get(url, TopicBean.class, new Response.Listener<TopicBean>() {
            @Override
            public void onResponse(TopicBean response) {
                handleTopics(response);
            }

            private void handleTopics(TopicBean topicBean) {
                List<TopicBean.ResultsBean> topics = topicBean.getResults();
                // A null or empty result leaves the current rows in place.
                if (topics != null && topics.size() > 0) {
                    mTopics.clear();
                    mTopics.addAll(topics);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        });
    }

    /**
     * Reads mTopics live, so calling notifyDataSetChanged after changing the list is what redraws
     * the rows.
     */
    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTopics.size();
        }

        @Override
        public Object getItem(int position) {
            return mTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and inflates topic_item_layout only when
            // there is none.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.topic_item_layout, null);
            }

            RoundCornerImageView img = CommonViewHolder.get(convertView, R.id.img);
            TextView name = CommonViewHolder.get(convertView, R.id.name);
            TextView content = CommonViewHolder.get(convertView, R.id.content);

            TopicBean.ResultsBean topic = mTopics.get(position);
            displayImage(topic.getIcon_url().getOrigin(), img);
            // Wraps the name in '#', so "Cats" is shown as "#Cats#".
            name.setText("#" + topic.getName() + "#");
            content.setText(topic.getDescription());

            return convertView;
        }
    }

    private void displayImage(String url, ImageView img) {
        // All four loading callbacks are empty; the placeholders and caching come from
        // mImageOptions.
        ImageLoader.getInstance().displayImage(url, img, mImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

}
