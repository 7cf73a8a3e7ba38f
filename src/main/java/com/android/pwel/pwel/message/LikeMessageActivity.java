/*
 * Shows a paged list of likes the current user received on their feeds, with swipe-to-refresh and
 * a "load more" footer. Every load goes through getData, which advances mPage, requests that page
 * of 10 items and then either appends the results or marks the list as finished. The footer
 * TextView mLoadMore holds the paging state: its text is "loading" while a request is out, "load
 * more" after a page that had results, and "no data" after an empty page. The scroll listener
 * starts a new load only while that text reads "load more". onRefresh resets mPage to 0, so the
 * next response replaces the rows instead of appending to them.
 */
package com.android.pwel.pwel.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.adapter.CommonAdapter;
import com.android.pwel.pwel.adapter.ViewHolder;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.MessageLikeResultModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import android.support.v4.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LikeMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private CommonAdapter<MessageLikeResultModel.ResultsBean> mAdapter;
    /**
     * The adapter is built around this same list, so every change to it must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private List<MessageLikeResultModel.ResultsBean> mDataList = new ArrayList<MessageLikeResultModel.ResultsBean>();
    /**
     * This is the last page requested, rolled back when its request fails. 0 means none yet;
     * getData increments it before each request, so pages start at 1.
     */
    private int mPage = 0;
    private TextView mLoadMore;
    /**
     * Both the placeholder shown while loading and the image for an empty URL use null_bg. Loaded
     * avatars are cached in memory and on disk.
     */
    private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder().showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg).cacheInMemory().cacheOnDisc().build();

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LikeMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basecommunity_layout);
        setActionBarTitle(getString(R.string.like_notice));
        initView();

    }


    /**
     * The footer is added before setAdapter, which older Android versions require. Adding the
     * footer also sets mLoadMore, and both the scroll listener and the first getData call depend
     * on it.
     */
    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.addFooterView(initListFooterView());
        mAdapter = new CommonAdapter<MessageLikeResultModel.ResultsBean>(this, mDataList, R.layout.message_mine_send_item_layout) {
            @Override
            public void convert(ViewHolder helper, MessageLikeResultModel.ResultsBean item) {
                bindLikeItem(helper, item);
            }

            // The top of each row shows the user who liked the post, with a fixed "liked" message.
            // The bottom half shows the liked feed's author and text. Both avatars use the 640
            // size URL.
            public void bindLikeItem(ViewHolder helper, MessageLikeResultModel.ResultsBean item) {
                helper.setText(R.id.people_name, item.getCreator().getName());
                helper.setText(R.id.people_time, item.getReadable_create_time());
                helper.setText(R.id.content, getString(R.string.like_message_text));
                displayImage(item.getCreator().getIcon_url().getValue640(), (ImageView) helper.getView(R.id.people_img));
                helper.setText(R.id.bottom_name, item.getFeed().getCreator().getName());
                helper.setText(R.id.bottom_content, item.getFeed().getContent());
                displayImage(item.getFeed().getCreator().getIcon_url().getValue640(), (ImageView) helper.getView(R.id.bottom_img));

            }

        };
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // The footer is the only view after the data rows, so its position equals
                        // the adapter count. For example, with 10 rows the footer is position 10,
                        // and this fires when the list stops with the footer as the last visible
                        // item. The text check keeps it from firing while a request is out or
                        // after an empty page.
                        if (mLoadMore.getText().equals(getString(R.string.load_more)) && mListView.getLastVisiblePosition() == mAdapter.getCount())
                            loadMore();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        getData();
    }


    /**
     * Tapping the footer loads the next page, with no check on the footer text.
     */
    private View initListFooterView() {
        View footerView = View.inflate(this, R.layout.loadmore_layout, null);
        mLoadMore = (TextView) footerView.findViewById(R.id.load_more);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        return footerView;
    }

    private void loadMore() {
        loadingList();
        getData();
    }

    /**
     * Called when a page comes back empty. If the empty page is page 1, there are no likes at all,
     * so both the footer and the list are hidden. An empty later page only switches the footer to
     * "no data".
     */
    private void loadedEvent() {
        mLoadMore.setText(R.string.no_data);
        if (mPage == 1) {
            mLoadMore.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * The list is shown again here because an earlier empty first page may have hidden it.
     */
    private void loadMoreEvent() {
        mLoadMore.setText(R.string.load_more);
        mListView.setVisibility(View.VISIBLE);
    }

    private void loadingList() {
        mSwipeRefreshLayout.setRefreshing(true);
        mLoadMore.setVisibility(View.VISIBLE);
        mLoadMore.setText(getString(R.string.loading));
    }

    /**
     * Increments mPage before building the URL, so the first call after start-up or refresh asks
     * for page=1. The page size is fixed at 10 in the query.
     */
    private void getData() {
        mPage++;
        loadingList();

        String token = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String page = "&page=" + String.valueOf(mPage);
        String url = "https://rest.wsq.umeng.com/0/like/user/feed/likes/received?ak=YOUR_UMENG_APP_KEY" + token + page + "&count=10";

        NetworkRequest.get(url, MessageLikeResultModel.class, new Response.Listener<MessageLikeResultModel>() {
            @Override
            public void onResponse(MessageLikeResultModel response) {
                handleResults(response);
            }

            public void handleResults(MessageLikeResultModel response) {
                // A null or empty results list counts as the end of the data.
                if (response.getResults() != null && response.getResults().size() > 0) {
                    // The list is cleared only on page 1, and only once the response has arrived.
                    // A refresh therefore swaps in the new rows in one step, and a refresh that
                    // fails keeps the old rows on screen.
                    if (mPage == 1) {
                        mDataList.clear();
                    }
                    mDataList.addAll(response.getResults());
                    mAdapter.notifyDataSetChanged();
                    loadMoreEvent();
                } else {
                    loadedEvent();
                }
                // The refresh spinner is stopped on both the data path and the empty path.
                mSwipeRefreshLayout.setRefreshing(false);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // mPage is rolled back, so a footer tap asks for the failed page again. The footer
                // keeps the loading text, so the idle-scroll trigger stays off until a refresh or a
                // footer tap.
                mPage--;
                AndTools.showToast(R.string.network_error);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    /**
     * Loads the image through the shared ImageLoader with this screen's options. All of the
     * listener callbacks are empty, so failures only show the configured placeholder.
     */
    private void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, mPosterImageOption, new ImageLoadingListener() {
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

    /**
     * Setting mPage to 0 makes getData request page 1, and that makes the response handler clear
     * the old rows before adding the new ones.
     */
    @Override
    public void onRefresh() {
        mPage = 0;
        getData();
    }
}
