/*
 * Lists the current user's notices as a paged feed with swipe-to-refresh and a tappable footer
 * that loads more. getData is the single entry point: it advances mPage, fetches 10 notices for
 * that page, and its callback appends them or marks the end. The text of the footer TextView
 * mLoadMore works as the paging state: "load more" means another page may be requested, while
 * "loading" and "no data" block the automatic trigger on scroll. A swipe refresh sets mPage back
 * to 0, so the following response replaces the list rather than extending it.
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
import com.android.pwel.pwel.model.NoticeMessageModel;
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

public class NoticeMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private CommonAdapter<NoticeMessageModel.ResultsBean> mAdapter;
    /**
     * The adapter wraps this exact list, so a change here reaches the screen only after
     * notifyDataSetChanged.
     */
    private List<NoticeMessageModel.ResultsBean> mDataList = new ArrayList<NoticeMessageModel.ResultsBean>();
    /**
     * This is the last page requested, stepped back when its request fails. 0 means none; getData
     * increments it before each request, so the first request is page 1.
     */
    private int mPage = 0;
    private TextView mLoadMore;
    /**
     * The null_bg drawable is used both as the placeholder while loading and for empty URLs.
     * Loaded images are cached in memory and on disk.
     */
    private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder().showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg).cacheInMemory().cacheOnDisc().build();

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_main_layout);
        setActionBarTitle(getString(R.string.notice));
        initView();

    }

    /**
     * initListFooterView has to run first: it assigns mLoadMore, which getData reads at the end of
     * this method. It also has to add the footer before setAdapter, as older ListView versions
     * require.
     */
    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.addFooterView(initListFooterView());
        mAdapter = new CommonAdapter<NoticeMessageModel.ResultsBean>(this, mDataList, R.layout.notice_item_layout) {
            @Override
            public void convert(ViewHolder helper, NoticeMessageModel.ResultsBean item) {
                bindNoticeItem(helper, item);
            }

            // Each notice row shows its creator's name, avatar (640 size) and readable time, plus
            // the notice text.
            public void bindNoticeItem(ViewHolder helper, NoticeMessageModel.ResultsBean item) {
                helper.setText(R.id.name, item.getCreator().getName());
                helper.setText(R.id.time, item.getReadable_create_time());
                helper.setText(R.id.content, item.getContent());
                displayImage(item.getCreator().getIcon_url().getValue640(), (ImageView) helper.getView(R.id.img));

            }

        };
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // With N data rows the footer sits at position N. For example, with 20
                        // notices loaded the footer is position 20, and reaching it triggers
                        // loadMore only if the last response had results.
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
     * A footer tap calls loadMore directly, whatever the footer currently says.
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
     * Runs on an empty or null result. When the empty page is page 1, nothing exists to show, so
     * both the list and the footer are hidden. Otherwise the footer just reads "no data".
     */
    private void loadedEvent() {
        mLoadMore.setText(R.string.no_data);
        if (mPage == 1) {
            mLoadMore.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * The list is made visible again here because an empty first page may have hidden it earlier.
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
     * Advances mPage before the request, so the first call after launch or refresh asks for
     * page=1. Each page holds 10 notices.
     */
    private void getData() {
        mPage++;
        loadingList();

        String token = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String page = "&page=" + String.valueOf(mPage);
        String url = "https://rest.wsq.umeng.com/0/user/notices?ak=YOUR_UMENG_APP_KEY" + token + page + "&count=10";

        NetworkRequest.get(url, NoticeMessageModel.class, new Response.Listener<NoticeMessageModel>() {
            @Override
            public void onResponse(NoticeMessageModel response) {
                handleResults(response);
            }

            public void handleResults(NoticeMessageModel response) {
                if (response.getResults() != null && response.getResults().size() > 0) {
                    // The old rows are dropped only when page 1 succeeds. After a refresh the list
                    // changes in one step, and a failed refresh leaves the previous rows in place.
                    if (mPage == 1) {
                        mDataList.clear();
                    }
                    mDataList.addAll(response.getResults());
                    mAdapter.notifyDataSetChanged();
                    loadMoreEvent();
                } else {
                    loadedEvent();
                }
                // The spinner is stopped whether or not the page had notices.
                mSwipeRefreshLayout.setRefreshing(false);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The page counter steps back, so a footer tap asks for the failed page again.
                // The footer still reads loading, so only a refresh or a footer tap requests again.
                mPage--;
                AndTools.showToast(R.string.network_error);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    /**
     * Shows the image through the shared ImageLoader with this screen's options. The listener
     * callbacks do nothing, so a failed load just leaves the placeholder.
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
     * With mPage at 0, getData requests page 1, and the response handler then clears the list
     * before adding the new notices.
     */
    @Override
    public void onRefresh() {
        mPage = 0;
        getData();
    }
}
