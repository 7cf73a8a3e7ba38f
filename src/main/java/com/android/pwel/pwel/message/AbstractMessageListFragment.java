/*
 * Shows a paged, pull-to-refresh list of comment messages, while subclasses decide how each page
 * is fetched. initViews wires the swipe layout, a footer that loads more when tapped or when
 * scrolling stops with it in view, and an adapter whose row layout depends on getMessageType; it
 * then calls loadFirstPage. loadFirstPage replaces the shared results list and loadMore appends to
 * it. Both go through requestFirstPage or requestNextPage, which subclasses implement and which
 * also move the inherited page counter. The footer text doubles as a state flag: showLoading,
 * showList and showEmpty set it, and automatic loading only fires while it reads the load-more
 * string.
 */
package com.android.pwel.pwel.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.adapter.CommonAdapter;
import com.android.pwel.pwel.adapter.ViewHolder;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.community.activity.CompileActivity;
import com.android.pwel.pwel.model.MessageResultModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import android.support.v4.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的父类Fragment
 */
public abstract class AbstractMessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private TextView loadMoreView;

    /**
     * Backing list handed to the adapter once; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<MessageResultModel.ResultsBean> results = new ArrayList<>();
    private CommonAdapter<MessageResultModel.ResultsBean> adapter;
    /**
     * One-based number of the last page requested. Subclasses reset it to 1 or increment it before
     * each request, and loadMore's error path rolls it back.
     */
    protected int page = 1;
    /**
     * Request code for the reply editor launched from a received-comment row; onActivityResult
     * matches on it.
     */
    public static final int REPLY_REQUEST_CODE = 1007;
    protected static final int MODE_REFRESH = 0;
    protected static final int MODE_LOAD_MORE = 1;
    /**
     * Passed by subclasses to pick between resetting the page to 1 (first page) and advancing it
     * (next page).
     */
    protected static final int STATE_FIRST_PAGE = 0;
    protected static final int STATE_NEXT_PAGE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basecommunity_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        swipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        emptyView = (TextView) mFragmentView.findViewById(R.id.empty_view);
        listView = (ListView) mFragmentView.findViewById(R.id.list_view);
        // Added before setAdapter, so the footer always sits at position adapter.getCount(), just
        // after the last data row.
        listView.addFooterView(createFooterView());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://当ListView停止滚动
                        // The footer reads the load-more text only after showList. While a request
                        // is running it reads the loading text, and after an empty page it reads
                        // the no-data text, so this check blocks duplicate or pointless requests.
                        if (loadMoreView.getText().equals(getString(R.string.load_more))) {
                            // With 10 results the footer is at position 10, so a last visible
                            // position of 10 means the footer is on screen and the next page is
                            // fetched.
                            if (listView.getLastVisiblePosition() == adapter.getCount()) {
                                //滚动到底自动加载更多
                                loadMore();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        // 1: sent comments, 0: received comments
        if (getMessageType() == 1) {
            // Sent comments (type 1) use their own row layout and get no reply button handler in
            // bindItem.
            adapter = new CommonAdapter<MessageResultModel.ResultsBean>(getActivity(), results, R.layout.message_mine_send_item_layout) {
                @Override
                public void convert(ViewHolder holder, MessageResultModel.ResultsBean bean) {
                    bindIfValid(holder, bean);
                }

                public void bindIfValid(ViewHolder holder, MessageResultModel.ResultsBean data) {
                    // Rows whose status is not 0 are still counted by the adapter but their view
                    // is hidden and not bound. Visibility is set in both cases because recycled
                    // views may carry the other state.
                    holder.getConvertView().setVisibility(data.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    if (data.getStatus() == 0) {
                        bindItem(holder, data);
                    }
                }
            };
        } else {
            // Received comments (type 0) use the layout that has the reply button.
            adapter = new CommonAdapter<MessageResultModel.ResultsBean>(getActivity(), results, R.layout.message_mine_item_layout) {
                @Override
                public void convert(ViewHolder holder, MessageResultModel.ResultsBean bean) {
                    bindIfValid(holder, bean);
                }

                public void bindIfValid(ViewHolder holder, MessageResultModel.ResultsBean data) {
                    holder.getConvertView().setVisibility(data.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    if (data.getStatus() == 0) {
                        bindItem(holder, data);
                    }
                }
            };
        }
        listView.setAdapter(adapter);
        // Runs last so the adapter and footer exist before any response arrives.
        loadFirstPage();
    }

    /**
     * Shows the null_bg drawable while loading and for empty URLs, and caches images in memory and
     * on disk. It is created at construction, before initViews can bind any row.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg)
            .cacheInMemory()
            .cacheOnDisc().build();

    /**
     * 0 for received comments, 1 for sent comments
     */
    protected abstract int getMessageType();

    /**
     * 请求第一页数据
     */
    protected abstract void requestFirstPage(Response.Listener<MessageResultModel> listener, Response.ErrorListener errorListener);

    /**
     * 请求下一页的数据
     */
    protected abstract void requestNextPage(Response.Listener<MessageResultModel> listener, Response.ErrorListener errorListener);

    /**
     * Also stores the footer's text view in loadMoreView. It must run before showLoading or any
     * show method touches that field.
     */
    private View createFooterView() {
        View view = View.inflate(getActivity(), R.layout.loadmore_layout, null);
        loadMoreView = (TextView) view.findViewById(R.id.load_more);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        return view;
    }

    private void loadMore() {
        showLoading();
        requestNextPage(new Response.Listener<MessageResultModel>() {
            @Override
            public void onResponse(MessageResultModel response) {
                handleResponse(response);
            }

            private void handleResponse(MessageResultModel response) {
                // A non-empty page is appended to the end of the list. A null or empty page
                // switches the footer to no-data, which stops further automatic loading.
                if (response.getResults() != null && response.getResults().size() > 0) {
                    results.addAll(response.getResults());
                    adapter.notifyDataSetChanged();
                    showList();
                } else {
                    showEmpty();
                }
                // The spinner is stopped on both success branches because showLoading always
                // starts it.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The subclass already advanced the page before requesting, so this undoes it. A
                // failed request for page 2 sets page back to 1, and the next attempt asks for
                // page 2 again.
                page--;
                AndTools.showToast(R.string.network_error);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * On the first page the whole list and footer are hidden in favour of the empty view. On later
     * pages only the footer text changes, so the rows already loaded stay visible.
     */
    private void showEmpty() {
        loadMoreView.setText(R.string.no_data);
        if (page == 1) {
            loadMoreView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the footer to the load-more text, which re-enables automatic loading on scroll.
     */
    private void showList() {
        loadMoreView.setText(R.string.load_more);
        listView.setVisibility(View.VISIBLE);
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the footer visible again because showEmpty may have hidden it on an empty first page.
     */
    private void showLoading() {
        swipeRefreshLayout.setRefreshing(true);
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.setText(getString(R.string.loading));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ghj", requestCode + "//" + resultCode);
        // Only a successful result for the reply request code shows the confirmation toast; other
        // codes and results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REPLY_REQUEST_CODE:
                    AndTools.showToast("回复成功");
                    break;
            }
        }
    }

    /**
     * Fills one visible row. The top area always shows the comment's author, avatar, text and
     * time. The bottom area shows what the comment refers to.
     */
    private void bindItem(ViewHolder holder, final MessageResultModel.ResultsBean item) {
        // Only received comments can be replied to. The editor gets the feed id, this comment's id
        // and its author's id, and reports back through REPLY_REQUEST_CODE.
        if (getMessageType() == 0) {
            holder.setOnClickListener(R.id.reply_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CompileActivity.class);
                    intent.putExtra("publish__type_key", CompileActivity.PUBLISH_COMMENT_DETAI);
                    intent.putExtra("pulish_feed_id_key", item.getFeed().getId());
                    intent.putExtra("pulish_reply_id_key", item.getId());
                    intent.putExtra("pulish_reply_uid_key", item.getCreator().getId());
                    startActivityForResult(intent, REPLY_REQUEST_CODE);
                }
            });
        }
        holder.setText(R.id.people_name, item.getCreator().getName());
        displayImage(item.getCreator().getIcon_url().getValue640(), (ImageView) holder.getView(R.id.people_img));
        holder.setText(R.id.content, item.getContent());
        holder.setText(R.id.people_time, item.getReadable_create_time());
        // A comment that answers another user shows that user and the answered comment. Otherwise
        // it shows the feed itself.
        if (item.getReply_user() != null) {
            displayImage(item.getReply_user().getIcon_url().getValue640(), (ImageView) holder.getView(R.id.bottom_img));
            holder.setText(R.id.bottom_name, item.getReply_user().getName());
            holder.setText(R.id.bottom_content, item.getReply_comment().getContent());
        } else {
            holder.setText(R.id.bottom_name, item.getFeed().getCreator().getName());
            holder.setText(R.id.bottom_content, item.getFeed().getContent());
            // The feed's first image is used when there is one; otherwise the bottom image falls
            // back to the feed author's avatar.
            if (item.getFeed().getImage_urls() != null && item.getFeed().getImage_urls().size() > 0) {
                displayImage(item.getFeed().getImage_urls().get(0).getValue750(), (ImageView) holder.getView(R.id.bottom_img));
            } else {
                displayImage(item.getFeed().getCreator().getIcon_url().getValue640(), (ImageView) holder.getView(R.id.bottom_img));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Swiping down always restarts from page 1 through the same path as the initial load.
        loadFirstPage();
    }

    private void loadFirstPage() {
        showLoading();
        requestFirstPage(new Response.Listener<MessageResultModel>() {
            @Override
            public void onResponse(MessageResultModel response) {
                handleResponse(response);
            }

            private void handleResponse(MessageResultModel response) {
                if (response.getResults() != null && response.getResults().size() > 0) {
                    // The old items are cleared only once a non-empty first page has arrived. An
                    // empty reply keeps them, but with page at 1 showEmpty hides the list.
                    results.clear();
                    results.addAll(response.getResults());
                    adapter.notifyDataSetChanged();
                    showList();
                } else {
                    showEmpty();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page is not touched here because the subclass already reset it to 1 for this
                // request.
                AndTools.showToast(R.string.network_error);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The listener callbacks do nothing, so the placeholders and caching come only from
     * imageOptions.
     */
    private void displayImage(String imageUrl, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
