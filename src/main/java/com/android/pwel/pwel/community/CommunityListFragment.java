/*
 * Shows a paged feed of community posts in a pull-to-refresh list, and leaves subclasses to fetch
 * each page and to name the list type. initViews builds the adapter and a footer, then loads the
 * first page. A refresh replaces the rows, while a footer tap or an idle scroll onto the footer
 * appends the next page; the footer's text also serves as the flag that says whether auto-loading
 * is allowed. resultsList is the single store read by the adapter, the row click handlers, the
 * detail-screen round trip and both page callbacks. A local broadcast can scroll the list back to
 * its top, and its receiver is released in onDestroy.
 */
package com.android.pwel.pwel.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.community.activity.DetailsCommunityActivity;
import com.android.pwel.pwel.community.activity.PeopleInformationActicity;
import com.android.pwel.pwel.community.utils.EmojiMainTextView;
import com.android.pwel.pwel.community.utils.RichTextHelper;
import com.android.pwel.pwel.community.utils.popup.FeedActionPopup;
import com.android.pwel.pwel.community.view.ImageGridAdapter;
import com.android.pwel.pwel.model.CommunityLikeModel;
import com.android.pwel.pwel.model.MyCommunityModel;
import com.android.pwel.pwel.model.ResultsBean;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.RoundCornerImageView;
import com.android.pwel.pwel.widget.SubGridView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.baidu.mobads.AppActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply requestCommunityList for the first page, requestMoreList for later pages, and
 * getListType; list type 5 switches rows to the collect layout, and the type is matched against
 * the scroll-to-top broadcast.
 */
public abstract class CommunityListFragment extends BaseFragment implements OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    protected static final int PAGE_SIZE = 5;
    protected static final int PAGE_SIZE_SMALL = 4;
    protected static final int PAGE_SIZE_LARGE = 5;

    protected static final int MODE_NORMAL = 0;
    protected static final int MODE_ALTERNATE = 1;
    public static final int REQUEST_CODE_BASE = 101;
    ListView listView;
    FeedAdapter feedAdapter;
    /**
     * Overwritten by loadPraiseDrawable on every bind and like toggle, so it holds whichever like
     * icon was loaded last, already given bounds for setCompoundDrawables.
     */
    private Drawable praiseDrawable;
    /**
     * Its text also acts as state. The idle-scroll check starts a load only while it reads the
     * load_more string, so showLoadMoreState turns auto-loading on and showLoadingState turns it
     * off.
     */
    private TextView loadMoreText;
    private TextView tipsText;
    private TextView hintText;
    private ProgressBar loadingProgress;
    private TextView noDataText;
    private TextView rightNoDataText;
    private TextView leftNoDataText;
    /**
     * Starts at 1. It is not raised in this class, but the next-page callbacks lower it by one
     * when a page comes back empty or fails.
     */
    protected int pageNumber = 1;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backs FeedAdapter one to one, so an index here equals an adapter position; the detail round
     * trip and the per-row click handlers rely on this. The field is never reassigned, so it is
     * never null.
     */
    private List<ResultsBean> resultsList = new ArrayList<>();
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept in a field so that onDestroy can unregister the same instance.
     */
    private BroadcastReceiver scrollToTopReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basecommunity_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // mFragmentView must already hold the layout from getLayoutId before this runs.
        swipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);

        listView = (ListView) mFragmentView.findViewById(R.id.list_view);
        // The popup needs both login flags to be set; otherwise the login screen opens, keyed by
        // the activity's string form.
        feedAdapter = new FeedAdapter() {
            @Override
            public void showMorePopup(ResultsBean resultModel, int position) {
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    new FeedActionPopup(getActivity(), resultModel, feedAdapter, position).showAtLocation(listView,
                            Gravity.CENTER, 0, 0);
                } else {
                    LoginActivity.launch(getActivity(), String.valueOf(getActivity()));
                }
            }
        };

        if (getListType() == 4) {
            setListViewHeightBasedOnChildren(listView);
        }

        // Listeners and adapter are attached before the footer and before the first request, so
        // the first response finds the list wired up.
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(feedAdapter);
        // The footer must exist before requestFirstPage, because showLoadingState writes to the
        // footer's views at once.
        listView.addFooterView(createFooterView());

        // Starts a load and turns on the refresh spinner as soon as the views are built, without
        // waiting for a pull.
        requestFirstPage();

        // Registered once for each initViews call and paired with the unregister in onDestroy.
        registerScrollToTopReceiver();

    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach the
     * receiver.
     */
    private void registerScrollToTopReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("community_list_scrollto_top");
        scrollToTopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only to the scroll action, and only when the "scroll_to_top" extra is
                // true (a missing extra counts as false) and "list_type" names this list.
                if (intent.getAction() == "community_list_scrollto_top") {
                    boolean scrollToTop = intent.getBooleanExtra("scroll_to_top", false);
                    if (scrollToTop && intent.getIntExtra("list_type", -1) == getListType()) {
                        // Animates to the first row instead of jumping there.
                        listView.smoothScrollToPosition(0);
                    }
                }
            }
        };

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(scrollToTopReceiver, intentFilter);


    }

    /**
     * Opens the detail screen for the tapped row with a request code of FEED_RESULT, which
     * onActivityResult uses to copy changes back.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter positions count header views, but resultsList does not. For example, with
            // one header a tap at position 3 becomes index 2.
            int offset = listView.getHeaderViewsCount();
            position = position - offset;
            Intent intent = new Intent();
            intent.setClass(getActivity(), DetailsCommunityActivity.class);
            // The position travels with the item so the result can be written back to the same
            // row.
            intent.putExtra("feed_result_bean", resultsList.get(position));
            intent.putExtra("feed_position", position);
            startActivityForResult(intent, DetailsCommunityActivity.FEED_RESULT);

        }
    };

    /**
     * Acts only on RESULT_OK. Request code 1 only shows a toast, while FEED_RESULT merges the
     * detail screen's changes into the stored row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:// 评论
                    AndTools.showToast("评论成功");
                    break;
                case DetailsCommunityActivity.FEED_RESULT:
                    // A missing extra defaults to 0, which would update the first row.
                    int position = data.getIntExtra("feed_position", 0);

                    ResultsBean resultsBean = data.getParcelableExtra("feed_result_bean");

                    int feedListSize = feedAdapter.getCount();

                    // The position is checked against the current row count. For example, with 5
                    // rows a returned position of 5 is ignored, which covers a list that shrank
                    // while the detail screen was open.
                    if (resultsList != null && resultsList.size() > 0 && position < feedListSize) {
                        // Only the like count, comment count, collected flag and liked flag are
                        // copied; the row keeps every other field.
                        resultsList.get(position).stats.liked = resultsBean.stats.liked;
                        resultsList.get(position).stats.comments = resultsBean.stats.comments;
                        resultsList.get(position).has_collected = resultsBean.has_collected;
                        resultsList.get(position).liked = resultsBean.liked;
                        feedAdapter.notifyDataSetChanged();
                    }

                default:
                    break;
            }
        }

    }

    /**
     * Reloads from the first page. Old rows are dropped only once a non-empty page arrives, so a
     * failed or empty reload leaves them in place.
     */
    private void requestFirstPage() {
        // Both callbacks turn the spinner off again, so each request ends with it stopped.
        swipeRefreshLayout.setRefreshing(true);
        showLoadingState();
        requestCommunityList(new Response.Listener<MyCommunityModel>() {
            @Override
            public void onResponse(MyCommunityModel response) {

                handleModel(response);

            }

            public void handleModel(MyCommunityModel model) {
                List<ResultsBean> datas = model.getResults();
                // A null or empty result keeps the current rows and switches the footer to the
                // no-data look.
                if (datas != null && datas.size() > 0) {
                    resultsList.clear();

                    // Drops every item whose status is not 0. After a removal, i steps back so the
                    // item that moved into slot i is checked too. For statuses [0,1,1,0], both 1s
                    // are removed and 2 items remain.
                    for (int i = 0; i < datas.size(); i++) {
                        int status = datas.get(i).status;
                        if (status != 0) {
                            datas.remove(i);
                            i--;
                        }
                    }

                    // If every item was filtered out, the list ends up empty while the footer
                    // still offers load more.
                    resultsList.addAll(datas);
                    feedAdapter.notifyDataSetChanged();
                    showLoadMoreState();
                } else {
                    showEmptyState();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The footer keeps its loading look here, so auto-loading stays off until a later
                // request succeeds; a footer tap still calls loadNextPage.
                AndTools.showToast(R.string.network_error);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Inflates the footer and stores its six child views in fields for the three show*State
     * methods. The tap handler calls loadNextPage in any footer state, including the no-data one.
     */
    private View createFooterView() {
        View footerView = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);
        tipsText = (TextView) footerView.findViewById(R.id.tips);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.progressbar);
        noDataText = (TextView) footerView.findViewById(R.id.no_data);
        rightNoDataText = (TextView) footerView.findViewById(R.id.right_nodata);
        leftNoDataText = (TextView) footerView.findViewById(R.id.left_nodata);

        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        return footerView;
    }

    /**
     * Leaves the no-data views as they are. Changing the text away from load_more stops the
     * idle-scroll check from starting a second load while this one is in flight.
     */
    private void showLoadingState() {
        tipsText.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every loading and load-more view and shows the three no-data texts. loadMoreText keeps
     * its last text, so auto-loading stays off.
     */
    private void showEmptyState() {
        loadMoreText.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        rightNoDataText.setVisibility(View.VISIBLE);
        leftNoDataText.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the load_more text, which re-enables the idle-scroll check, and hides the progress
     * bar and the no-data texts.
     */
    private void showLoadMoreState() {
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.load_more);
        tipsText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        rightNoDataText.setVisibility(View.GONE);
        leftNoDataText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Appends the next page without clearing rows, applying the same status filter as the first
     * page.
     */
    private void loadNextPage() {
        swipeRefreshLayout.setRefreshing(true);
        showLoadingState();
        requestMoreList(new Response.Listener<MyCommunityModel>() {
            @Override
            public void onResponse(MyCommunityModel response) {
                handleModel(response);
            }

            public void handleModel(MyCommunityModel model) {
                List<ResultsBean> datas = model.getResults();
                if (datas != null && datas.size() > 0) {
                    for (int i = 0; i < datas.size(); i++) {
                        int status = datas.get(i).status;
                        if (status != 0) {
                            datas.remove(i);
                            i--;
                        }
                    }
                    // Rows are appended, so adapter positions already handed to click handlers
                    // keep pointing at the same items.
                    resultsList.addAll(datas);
                    feedAdapter.notifyDataSetChanged();
                    showLoadMoreState();
                } else {
                    // An empty page shows the no-data footer and leaves loadMoreText reading the
                    // loading text, so the idle-scroll check no longer starts loads. The page was
                    // not used, so a tap on the footer asks for the same page again.
                    pageNumber--;
                    showEmptyState();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failed page is asked for again by the next load.
                pageNumber--;
                AndTools.showToast(R.string.network_error);
                // Restoring the load-more footer lets the next idle scroll onto the footer try
                // again.
                showLoadMoreState();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * A pull gesture always restarts from the first page, whatever page was loaded last.
     */
    @Override
    public void onRefresh() {
        requestFirstPage();
    }

    /**
     * The callbacks passed in update views, so implementations must call them on the UI thread.
     * The listener gets the first page of rows for this list type.
     */
    abstract protected void requestCommunityList(Response.Listener<MyCommunityModel> listener, Response.ErrorListener errorListener);
    abstract protected void requestCollectList(Response.Listener<MyCommunityModel> listener, Response.ErrorListener errorListener);

    /**
     * Supplies the page after those already shown; its callbacks undo the page step by lowering
     * pageNumber on an empty page or on an error.
     */
    abstract protected void requestMoreList(Response.Listener<MyCommunityModel> listener, Response.ErrorListener errorListener);

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set to
     * the drawable's minimum size before it is used.
     */
    private void loadPraiseDrawable(int resId) {
        praiseDrawable = getResources().getDrawable(resId);
        praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(),
                praiseDrawable.getMinimumHeight());
    }

    /**
     * Reads straight from the fragment's resultsList and is abstract only so that initViews can
     * supply showMorePopup.
     */
    public abstract class FeedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultsList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable across inserts or removals.
            return position;
        }

        /**
         * Removes the row without calling notifyDataSetChanged; the caller must refresh the list
         * afterwards.
         */
        public void removeItem(int position) {

            resultsList.remove(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The layout is chosen only at inflate time. getListType is fixed for a fragment, so a
            // recycled view always has the matching layout.
            if (view == null) {
                if (getListType() == 5) {
                    view = View.inflate(getActivity(), R.layout.community_collect_list_item_layout, null);
                } else {
                    view = View.inflate(getActivity(), R.layout.community_list_item_layout, null);
                }
            }

            RoundCornerImageView avatar = CommonViewHolder.get(view, R.id.avatar);
            TextView nameView = CommonViewHolder.get(view, R.id.tv_name);
            TextView timeView = CommonViewHolder.get(view, R.id.tv_time);
            EmojiMainTextView contentView = CommonViewHolder.get(view, R.id.tv_content);
            SubGridView iv_photo = CommonViewHolder.get(view, R.id.iv_photo);
            TextView tv_distance_place = CommonViewHolder.get(view, R.id.tv_distance_place);
            TextView tv_critic = CommonViewHolder.get(view, R.id.tv_critic);
            final TextView tv_like = CommonViewHolder.get(view, R.id.tv_like);

            ImageView img_place = CommonViewHolder.get(view, R.id.img_distance_place);
            ImageView popoverArrow = CommonViewHolder.get(view, R.id.popover_arrow);
            TextView tv_top_flag = CommonViewHolder.get(view, R.id.top_tag);
            LinearLayout comment_layout = CommonViewHolder.get(view, R.id.comment_layout);
            LinearLayout like_layout = CommonViewHolder.get(view, R.id.like_layout);

            // 添加九宫格图
            List<String> imageList = new ArrayList<String>();
            List<String> originList = new ArrayList<String>();
            // Builds two parallel lists from image_urls, one of display URLs and one of originals,
            // with the same index for the same image.
            if (resultsList.get(position).image_urls.size() > 0) {
                for (int i = 0; i < resultsList.get(position).image_urls.size(); i++) {
                    imageList.add(resultsList.get(position).image_urls.get(i).value750);
                    originList.add(resultsList.get(position).image_urls.get(i).origin);
                }

                // A single image gets 2 columns, and 2 or more images get 3 columns.
                if (imageList.size() == 1) {
                    iv_photo.setNumColumns(2);
                } else {
                    iv_photo.setNumColumns(3);
                }
                iv_photo.setVisibility(View.VISIBLE);
                // A new grid adapter is created on every bind, so a recycled row never shows the
                // images of the row it last held.
                iv_photo.setAdapter(new ImageGridAdapter(getActivity(), imageList, originList));
            } else {
                iv_photo.setVisibility(View.GONE);
            }

            loadImage(resultsList.get(position).creator.icon_url.value240, avatar);

            nameView.setText(resultsList.get(position).creator.name);

            timeView.setText(resultsList.get(position).readable_create_time);

            // The body is built from the content together with the post's topics and related
            // users, through RichTextHelper.
            contentView.setText(RichTextHelper.buildRichText(resultsList.get(position).content, getActivity(), contentView, resultsList.get(position).topics, resultsList.get(position).related_users));

            int likeCount = resultsList.get(position).stats.liked;
            int commentCount = resultsList.get(position).stats.comments;
            // A count of zero shows a text label in place of the number, and any other count shows
            // the number itself.
            if (likeCount == 0) {
                tv_like.setText("赞");
            } else {
                tv_like.setText(likeCount + "");
            }

            if (commentCount == 0) {
                tv_critic.setText("评论");
            } else {
                tv_critic.setText(commentCount + "");
            }
            // Only an is_top value of 1 shows the top tag.
            if (resultsList.get(position).is_top == 1) {
                tv_top_flag.setVisibility(View.VISIBLE);
            } else {
                tv_top_flag.setVisibility(View.GONE);
            }
            // The place icon and text are shown together, and only for a non-null, non-empty
            // location name.
            if (resultsList.get(position).location.name != null && resultsList.get(position).location.name.length() > 0) {
                tv_distance_place.setVisibility(View.VISIBLE);
                img_place.setVisibility(View.VISIBLE);
                tv_distance_place.setText(resultsList.get(position).location.name);
            } else {
                tv_distance_place.setVisibility(View.GONE);
                img_place.setVisibility(View.GONE);
            }
            // Picks the filled or plain like icon from the liked flag, so a recycled row never
            // keeps the icon of its previous item.
            if (resultsList.get(position).liked) {
                loadPraiseDrawable(R.drawable.community_praise_pre);
                tv_like.setCompoundDrawables(praiseDrawable, null, null, null);
            } else {
                loadPraiseDrawable(R.drawable.community_praise);
                tv_like.setCompoundDrawables(praiseDrawable, null, null, null);
            }


            // Unlike a tap on the row itself, this path opens the detail screen only for a
            // logged-in user.
            comment_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DetailsCommunityActivity.class);
                        intent.putExtra("feed_result_bean", resultsList.get(position));
                        intent.putExtra("feed_position", position);
                        startActivityForResult(intent, DetailsCommunityActivity.FEED_RESULT);

                    } else {
                        LoginActivity.launch(getActivity(), String.valueOf(getActivity()));
                    }

                }
            });

            // Toggles the like state on the server according to the stored liked flag; without
            // both login flags it opens the login screen.
            like_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                        if (resultsList.get(position).liked == false) {
                            likeFeed();

                        } else {
                            unlikeFeed();
                        }
                    } else {
                        LoginActivity.launch(getActivity(), String.valueOf(getActivity()));
                    }

                }

                // Sends a POST with the feed id. The response is parsed into CommunityLikeModel.
                private void likeFeed() {

                    String url = "https://rest.wsq.umeng.com/0/like/feed?ak=YOUR_UMENG_APP_KEY&access_token="
                            + PWApplication.getApplication().getUmengToken();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("feed_id", resultsList.get(position).id);

                    NetworkRequest.post(url, params, CommunityLikeModel.class,
                            new Response.Listener<CommunityLikeModel>() {

                                @Override
                                public void onResponse(CommunityLikeModel response) {
                                    handleLike(response);
                                }

                                public void handleLike(CommunityLikeModel model) {

                                    // A like counts as done only when the response carries a
                                    // non-null id. Then the flag is set and the count goes up, for
                                    // example from 4 to 5, and the row's views are updated
                                    // directly without notifyDataSetChanged.
                                    if (model.getId() != null) {
                                        resultsList.get(position).liked = true;

                                        loadPraiseDrawable(R.drawable.community_praise_pre);
                                        tv_like.setCompoundDrawables(praiseDrawable, null, null, null);
                                        int number = resultsList.get(position).stats.liked + 1;
                                        resultsList.get(position).stats.liked = number;
                                        tv_like.setText(String.valueOf(number));
                                    }

                                }

                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    AndTools.showToast(R.string.network_error);
                                }
                            });
                }

                // Sends a DELETE with the feed id and treats any successful response as an unlike.
                private void unlikeFeed() {
                    String url = "https://rest.wsq.umeng.com/0/like/feed?ak=YOUR_UMENG_APP_KEY&access_token="
                            + PWApplication.getApplication().getUmengToken();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("feed_id", resultsList.get(position).id);

                    NetworkRequest.delete(url, params, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            handleUnlike(response);
                        }

                        public void handleUnlike(String response) {

                            resultsList.get(position).liked = false;

                            loadPraiseDrawable(R.drawable.community_praise);
                            tv_like.setCompoundDrawables(praiseDrawable, null, null, null);
                            // The count goes down by one; going from 1 to 0 puts the text label
                            // back, as getView does for zero.
                            int number = resultsList.get(position).stats.liked - 1;

                            resultsList.get(position).stats.liked = number;
                            if (number == 0) {
                                tv_like.setText("赞");
                            } else {
                                tv_like.setText("" + number);
                            }

                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AndTools.showToast(R.string.network_error);
                        }
                    });
                }

            });
            // Both the avatar and the name open the creator's profile by creator id.
            avatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    PeopleInformationActicity.launch(getActivity(), resultsList.get(position).creator.id);

                }
            });

            nameView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    PeopleInformationActicity.launch(getActivity(), resultsList.get(position).creator.id);

                }
            });


            // Forwards to showMorePopup, which in initViews opens the action popup for a logged-in
            // user.
            popoverArrow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    showMorePopup(resultsList.get(position), position);

                }
            });

            return view;
        }

        /**
         * Receives the row's bean and its adapter position, so the action can act on the matching
         * entry in resultsList.
         */
        public abstract void showMorePopup(ResultsBean resultModel, int position);
    }

    /**
     * localBroadcastManager is assigned in initViews, so this assumes initViews has already run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(scrollToTopReceiver);
    }

    /**
     * Loads the next page when scrolling stops with the footer as the last visible row and the
     * footer offering load more.
     */
    final OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:// 停止滑动
                    // The footer's position equals the row count plus the headers. For example,
                    // with 5 rows and no headers the footer sits at position 5, so the check
                    // passes only when the footer is the last visible view.
                    if (loadMoreText.getText().equals(getString(R.string.load_more))
                            && listView.getLastVisiblePosition() == feedAdapter.getCount()
                            + listView.getHeaderViewsCount()) {
                        loadNextPage();
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };


    /**
     * The value is compared with the broadcast's list_type extra, and a value of 5 selects the
     * collect row layout.
     */
    protected abstract int getListType();


    /**
     * Sets a ListView's height to the sum of its rows' heights, so the list can sit inside another
     * scrolling view. It does nothing if the list or its adapter is null.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is inflated fresh and measured with both specs 0, which is
            // MeasureSpec.UNSPECIFIED, so rows take their natural size with no width limit.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 100 px each with a 2
        // px divider give 300 + 2×2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度

        listView.setLayoutParams(params);

    }

    /**
     * null_bg is shown while an image loads and for an empty URI, and images are cached both in
     * memory and on disk.
     */
    private final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg).cacheInMemory().cacheOnDisc().build();

    /**
     * Loads the avatar through the shared ImageLoader with the options above; the listener
     * callbacks are left empty.
     */
    private void loadImage(String imgUrl, ImageView img) {
        ImageLoader.getInstance().displayImage(imgUrl, img, displayImageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


}
