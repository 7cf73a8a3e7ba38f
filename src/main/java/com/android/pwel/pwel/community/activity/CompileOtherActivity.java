/*
 * Shows a pick list of either the current user's followed people or the community topics, loaded
 * page by page from the community REST service, and hands the tapped row's name and id back as the
 * activity result. initIntentValue must run first, because initEvent uses type to set the title,
 * start the first request and handle taps. mPage, the label text of the footer in mLoadMore, and
 * the two backing lists are shared by the first load, pull-to-refresh, scroll-to-end loading,
 * footer taps and the response handlers. Each request increments mPage. A response with rows
 * either replaces the list (page 1) or appends to it, and an error steps mPage back.
 */
package com.android.pwel.pwel.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.adapter.CommonAdapter;
import com.android.pwel.pwel.adapter.ViewHolder;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.AttentionPeopleModel;
import com.android.pwel.pwel.model.TopicBean;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.RoundCornerImageView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择关注的人或话题
 */
public class CompileOtherActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra for the list type. initIntentValue reads it and falls back to
     * CompileActivity.PEOPLE_KEY when it is absent.
     */
    public static final String TYPE_KEY = "type_key";
    /**
     * Keys of the extras that sendResultEvent puts in the result Intent: the chosen row's name
     * here and its id under RESULT_ID_KEY.
     */
    public static final String RESULT_KEY = "result_key";
    public static final String RESULT_ID_KEY = "result_id_key";
    // 分页页数
    private int mPage = 0;

    /**
     * Footer label whose text also works as state: the scroll listener loads only while it reads
     * load_more, so the loading and no_data texts stop repeat requests.
     */
    private TextView mLoadMore;
    /**
     * Selection returned by sendResultEvent. Both start empty, so a tap while the list is still
     * empty returns empty strings.
     */
    private String mValue = "";
    private String mId = "";
    // 列表的类型(0 关注的人，1 话题)
    private int type;

    private TextView mTitleTv, mCancelTv;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Backing list that the topic adapter renders directly. A non-empty page 1 clears it; later
     * pages append to it.
     */
    private List<TopicBean.ResultsBean> mTopicResultsBeanList = new ArrayList<TopicBean.ResultsBean>();
    private List<AttentionPeopleModel.ResultsBean> mAttentionresultBeanList =
            new ArrayList<AttentionPeopleModel.ResultsBean>();
    // The list's adapter, set once, so a later page keeps the rows and the scroll position.
    private CommonAdapter<TopicBean.ResultsBean> mTopicAdapter;
    /**
     * Counterpart of mTopicAdapter for the followed-people list. type does not change after
     * onCreate, so at most one of the two adapters is ever created.
     */
    private CommonAdapter<AttentionPeopleModel.ResultsBean> mPeopleAdapter;

    /**
     * Shows null_bg while an image loads or when its URL is empty, and caches loaded images in
     * memory and on disk.
     */
    private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

    /**
     * Starts the picker with the given list type stored under TYPE_KEY.
     */
    public static void launch(Context context, int type) {

        Intent intent = new Intent();
        intent.setClass(context, CompileOtherActivity.class);
        intent.putExtra(TYPE_KEY, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compile_other_layout);
        // Reads type before initView and initEvent, because initEvent switches on it.
        initIntentValue();
        initView();
        initEvent();
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        mCancelTv.setOnClickListener(this);
        // The spinner is turned on before the first request; the response and error handlers turn
        // it off.
        mSwipeRefreshLayout.setRefreshing(true);

        // A type matching neither key sets no title and sends no request.
        switch (type) {
            case CompileActivity.PEOPLE_KEY:
                onPeopleEvent();
                getPeopleData();
                break;
            case CompileActivity.TOPIC_KEY:
                onTopicEvent();
                getTopicData();
                break;
        }

        // Inflating the footer also sets mLoadMore, which loadingList, loadMoreEvent and
        // loadedEvent write to.
        mListView.addFooterView(initListFooterView());
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                switch (scrollState) {
                    /**停止滚动时*/
                    case ListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads only when the label reads load_more and the last visible position
                        // is the footer; the adapter's count includes the footer. Example: 10 rows
                        // give a count of 11, so the last visible position must be 10.
                        if (mLoadMore.getText()
                                .equals(getString(R.string.load_more))
                                && mListView.getLastVisiblePosition()
                                == mListView.getAdapter().getCount() - 1) {
                            loadMore();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {


            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Copies the tapped row's name and id. The size check leaves the earlier values in
                // place when the list has no rows.
                switch (type) {
                    case CompileActivity.PEOPLE_KEY:
                        if (mAttentionresultBeanList.size() > 0) {
                            AttentionPeopleModel.ResultsBean people = mAttentionresultBeanList.get(position);
                            mValue = people.getName();
                            mId = people.getId();
                        }
                        break;
                    case CompileActivity.TOPIC_KEY:
                        if (mTopicResultsBeanList.size() > 0) {
                            TopicBean.ResultsBean topic = mTopicResultsBeanList.get(position);
                            mValue = topic.getName();
                            mId = topic.getId();
                        }
                        break;
                }

                // The result is set before onBackPressed closes the screen, so the caller receives
                // it.
                sendResultEvent();
                onBackPressed();
            }
        });
    }

    /**
     * 加载初始化
     */
    private View initListFooterView() {
        View v = View.inflate(this, R.layout.loadmore_layout, null);
        mLoadMore = (TextView) v.findViewById(R.id.load_more);
        // Unlike the scroll path, a tap on the footer loads the next page whatever the label says.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        return v;
    }

    /**
     * 开始加载时事件
     */
    private void loadMore() {
        // Switches the footer to its loading state, then requests the next page for the current
        // type; getTopicData and getPeopleData advance mPage themselves.
        loadingList();
        switch (type) {
            case CompileActivity.PEOPLE_KEY:
                getPeopleData();
                break;
            case CompileActivity.TOPIC_KEY:
                getTopicData();
                break;
        }
    }

    /**
     * 加载完成事件
     */
    private void loadedEvent() {
        // Called when a response has no rows. The no_data text stops further scroll-triggered
        // loads.
        mLoadMore.setText(R.string.no_data);

        // An empty page 1 means there is nothing to show, so both the list and the footer are
        // hidden until a page with rows shows them again (loadMoreEvent).
        if (mPage == 1) {
            mLoadMore.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多时事件
     */
    private void loadMoreEvent() {
        // Called when rows arrive. It restores the load_more text so scrolling can load again, and
        // shows the list in case an empty page 1 had hidden it.
        mLoadMore.setText(R.string.load_more);
        mLoadMore.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载时事件
     */
    private void loadingList() {
        // The loading text also stops the scroll trigger while a request is in flight.
        mSwipeRefreshLayout.setRefreshing(true);
        mLoadMore.setVisibility(View.VISIBLE);
        mLoadMore.setText(getString(R.string.loading));
    }

    /**
     * 获取话题列表
     */
    private void getTopicData() {
        // The page advances before the request and is rolled back on error, so the next load
        // asks for the same page again.
        mPage++;
        // One adapter wraps the shared list and is set on the list by the first call. The response
        // handler below notifies it.
        CommonAdapter<TopicBean.ResultsBean> adapter = mTopicAdapter != null ? mTopicAdapter
                : new CommonAdapter<TopicBean.ResultsBean>(this, mTopicResultsBeanList
                , R.layout.topic_item_layout) {
            @Override
            public void convert(ViewHolder helper, TopicBean.ResultsBean item) {
                bindTopic(helper, item);
            }

            private void bindTopic(ViewHolder holder, TopicBean.ResultsBean topic) {
                holder.setText(R.id.name, topic.getName());
                holder.setText(R.id.content, topic.getDescription());
                // Uses the topic icon's original-size URL.
                displayImage(topic.getIcon_url().getOrigin(), (RoundCornerImageView) holder.getView(R.id.img));
            }
        };
        if (mTopicAdapter == null) {
            mTopicAdapter = adapter;
            mListView.setAdapter(adapter);
        }

        // Builds the query from the app's stored token, a page size of 10 and mPage. Example: the
        // second load sends page=2.
        String access_token = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String page = "&page=" + mPage;

        String url = "https://rest.wsq.umeng.com/0/topic/community/topics?ak=YOUR_UMENG_APP_KEY"
                + access_token + "&count=10" + page;

        NetworkRequest.get(url, TopicBean.class, new Response.Listener<TopicBean>() {
            @Override
            public void onResponse(TopicBean response) {
                handleTopics(response);
            }

            private void handleTopics(TopicBean topicBean) {
                List<TopicBean.ResultsBean> list = topicBean.getResults();
                // A null or empty result leaves the list unchanged and only updates the footer. A
                // refresh sets mPage back to 0, so its request asks for page 1, and the rows that
                // come back replace the list.
                if (list != null && list.size() > 0) {
                    if (mPage == 1) {
                        mTopicResultsBeanList.clear();
                    }
                    mTopicResultsBeanList.addAll(list);
                    adapter.notifyDataSetChanged();
                    loadMoreEvent();

                } else {
                    loadedEvent();
                }
                // Runs in both branches, so the spinner stops whether or not rows came back.
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stepped back, so the next load asks for the failed page again.
                mPage--;
                AndTools.showToast(R.string.network_error);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 获取关注人数据
     */
    private void getPeopleData() {
        // Uses the same paging as getTopicData, but with a page size of 20.
        mPage++;
        CommonAdapter<AttentionPeopleModel.ResultsBean> adapter = mPeopleAdapter != null ? mPeopleAdapter
                : new CommonAdapter<AttentionPeopleModel.ResultsBean>(this
                , mAttentionresultBeanList, R.layout.community_fans_item_layout) {
            @Override
            public void convert(ViewHolder helper, AttentionPeopleModel.ResultsBean item) {

                bindPeople(helper, item);
            }

            private void bindPeople(ViewHolder holder, AttentionPeopleModel.ResultsBean people) {

                displayImage(people.getIcon_url().getOrigin(), (ImageView)holder.getView(R.id.img));
                holder.setText(R.id.name, people.getName());
            }
        };
        if (mPeopleAdapter == null) {
            mPeopleAdapter = adapter;
            mListView.setAdapter(adapter);
        }


        String access_token = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String page = "&page=" + mPage;
        // Limits the list to the follows of the user stored in the application.
        String userId = "&uid=" + PWApplication.getApplication().getUmengUid();

        String url = "https://rest.wsq.umeng.com/0/user/follows?ak=YOUR_UMENG_APP_KEY"
                + access_token + "&count=20" + page + userId;

        NetworkRequest.get(url, AttentionPeopleModel.class, new Response.Listener<AttentionPeopleModel>() {
            @Override
            public void onResponse(AttentionPeopleModel response) {

                handleModel(response);
            }

            private void handleModel(AttentionPeopleModel model) {
                List<AttentionPeopleModel.ResultsBean> list = model.getResults();
                // Replaces the list on page 1 and appends on later pages, as handleTopics does.
                if (list != null && list.size() > 0) {
                    if (mPage == 1) {
                        mAttentionresultBeanList.clear();
                    }
                    mAttentionresultBeanList.addAll(list);
                    adapter.notifyDataSetChanged();
                    loadMoreEvent();

                } else {
                    loadedEvent();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stepped back, so the next load asks for the failed page again.
                mPage--;
                AndTools.showToast(R.string.network_error);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen without calling setResult, so the caller gets RESULT_CANCELED
        // and no selection.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
        }
    }

    /**
     * 返回结果时事件
     */
    private void sendResultEvent() {

        // Packs the current mValue and mId; a cancel never reaches this.
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, mValue);
        intent.putExtra(RESULT_ID_KEY, mId);
        setResult(RESULT_OK, intent);
    }

    private void onTopicEvent() {
        mTitleTv.setText(R.string.community_topic_name);
    }

    private void onPeopleEvent() {
        mTitleTv.setText(R.string.people_title);
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);

        mListView = (ListView) findViewById(R.id.listview);
    }

    /**
     * 获取数据类型
     */
    private void initIntentValue() {
        type = getIntent().getIntExtra(CompileOtherActivity.TYPE_KEY, CompileActivity.PEOPLE_KEY);
    }

    /**
     * 加载图片
     */
    private void displayImage(String img, ImageView imgView) {

        // All four loading callbacks are empty; the placeholders come from mPosterImageOption.
        ImageLoader.getInstance().displayImage(img, imgView, mPosterImageOption
                , new ImageLoadingListener() {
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

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the request below ask for page 1. The old rows stay on screen until
        // a non-empty page 1 replaces them.
        mPage = 0;
        switch (type) {
            case CompileActivity.PEOPLE_KEY:
                getPeopleData();
                break;
            case CompileActivity.TOPIC_KEY:
                getTopicData();
                break;
        }
    }
}
