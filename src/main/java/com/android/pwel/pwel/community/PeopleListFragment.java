/*
 * Shows a pull-to-refresh, paged list of users with a follow button on each row, and leaves to
 * subclasses which users are fetched and how. initViews sets up the swipe layout, the adapter over
 * people, and a footer whose text doubles as the load state, then starts the first refresh.
 * refreshList and loadMore both call showLoading and hand listeners to the subclass's
 * requestRefresh or requestMore; on reply they replace or extend people and set the footer to
 * "load more" or "no data". The page counter is shared: subclasses set or advance it before each
 * request, and this class rolls it back on a failed load-more and reads it in showEmpty.
 */
package com.android.pwel.pwel.community;

import android.graphics.Bitmap;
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
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.community.activity.PeopleInformationActicity;
import com.android.pwel.pwel.model.FollowPeopleModel;
import com.android.pwel.pwel.model.PeopleFriendModel;
import com.android.pwel.pwel.model.PeopleFriendModel.ResultsBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PeopleListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final int TYPE_FOLLOWS = 0;

    public static final int TYPE_FANS = 1;

    /**
     * Modes the subclasses' page helpers take: MODE_REFRESH resets page to 1, and MODE_LOAD_MORE
     * advances it by one.
     */
    public static final int MODE_REFRESH = 0;

    public static final int MODE_LOAD_MORE = 1;

    protected abstract int getListType();

    /**
     * Called by refreshList, both on first view setup and on each pull-to-refresh. The shown
     * implementations reset page to 1 before requesting, then pass the reply or the error straight
     * to these listeners, whose handlers replace the rows.
     */
    protected abstract void requestRefresh(
            Response.Listener<PeopleFriendModel> listener,
            Response.ErrorListener errorListener);

    /**
     * Called by loadMore from a footer tap or the idle-scroll check. The shown implementations
     * advance page before requesting, and the error handler in loadMore undoes that step.
     */
    protected abstract void requestMore(
            Response.Listener<PeopleFriendModel> listener,
            Response.ErrorListener errorListener);

    /**
     * Argument key under which FansFragment and FollowsFragment store the user id they query.
     */
    public static final String UID_KEY = "uid_key";

    private SwipeRefreshLayout refreshLayout;

    private ListView listView;

    /**
     * Footer label. Its text is also the load state: the scroll listener starts a load only while
     * it reads load_more.
     */
    private TextView loadMoreView;

    private CommonAdapter<ResultsBean> adapter;

    /**
     * One-based page counter shared with subclasses. They write it before each request; this class
     * decrements it when a load-more fails and compares it to 1 in showEmpty.
     */
    protected int page = 1;

    /**
     * Backing rows, handed to the adapter when it is built. Rows change by mutating this list in
     * place and then calling notifyDataSetChanged.
     */
    private List<ResultsBean> people = new ArrayList<ResultsBean>();

    /**
     * Shows null_bg while an avatar loads or when its URL is empty, and caches loaded images in
     * memory and on disc.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg).showImageForEmptyUri(R.drawable.null_bg).cacheInMemory()
            .cacheOnDisc().build();

    @Override
    protected int getLayoutId()
    {
        return R.layout.base_friend_fragment_layout;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        refreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Rows are recycled, so each bind sets visibility, selected state, image and click
        // listener explicitly instead of relying on what an earlier row left behind.
        adapter = new CommonAdapter<ResultsBean>(getActivity(), people,
                R.layout.community_fans_item_layout) {

            @Override
            public void convert(ViewHolder holder, ResultsBean bean)
            {
                ImageView imageView = (ImageView) holder.getView(R.id.right_img);
                // Hides the follow icon on the row whose id equals the application's own uid, so
                // that row offers no follow action.
                if (!bean.getId().equals(PWApplication.getApplication().getUmengUid())) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                loadAvatar(bean.getIcon_url().getValue240(), (ImageView) holder.getView(R.id.img));
                holder.setText(R.id.name, bean.getName());

                if (bean.isHas_followed()) {
                    imageView.setSelected(true);
                    imageView.setImageResource(R.drawable.friend_attentioned);
                } else {
                    imageView.setSelected(false);
                    imageView.setImageResource(R.drawable.friend_add);
                }

                // A new listener is set on every bind, so it captures this row's bean. Tapping an
                // already-followed user does nothing, and no unfollow request is made here.
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        if (!bean.isHas_followed()) {
                            followUser(bean.getId(), holder.getPosition());
                        }
                    }
                });

            }
        };

        listView = (ListView) mFragmentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // createLoadMoreView also assigns loadMoreView, which showLoading writes to. It has to run
        // before the refreshList call at the end of this method.
        listView.addFooterView(createLoadMoreView());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes people directly because no header views are added, so row
                // positions match list indices.
                PeopleInformationActicity.launch(getActivity(), people.get(position).getId());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        // Auto-loads only when the footer reads load_more (not loading or no data)
                        // and the last visible position equals the adapter count. That count is
                        // the footer's position, since the footer follows all rows: with 20
                        // people, rows sit at 0–19 and the footer at 20.
                        if (loadMoreView.getText().equals(getString(R.string.load_more))
                                && listView.getLastVisiblePosition() == adapter.getCount()) {
                            loadMore();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
            }
        });

        // The first load starts here, once the views and listeners above exist.
        refreshList();
    }

    /**
     * Posts a follow request for uid. The position is captured at tap time and used as an index
     * into people when the reply arrives. Only a reply whose has_followed is true marks the row
     * followed, refreshes the list and shows a toast; any other reply changes nothing, and a
     * network error shows a toast.
     */
    private void followUser(final String uid, final int position)
    {
        String uToken = PWApplication.getApplication().getUmengToken();
        String url = "https://rest.wsq.umeng.com/0/user/follow?ak=YOUR_UMENG_APP_KEY" + "&access_token="
                + uToken;

        Map<String, String> params = new HashMap<String, String>();
        params.put("target_uid", uid);

        NetworkRequest.post(url, params, FollowPeopleModel.class, new Response.Listener() {

            @Override
            public void onResponse(Object response)
            {
                onFollowResponse((FollowPeopleModel) response);
            }

            public void onFollowResponse(FollowPeopleModel response)
            {
                if (response.isHas_followed()) {
                    AndTools.showToast(R.string.yes_attention);
                    people.get(position).setHas_followed(true);
                    adapter.notifyDataSetChanged();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                AndTools.showToast(R.string.network_error);
            }
        });
    }

    private View createLoadMoreView()
    {
        // Inflated with a null parent because addFooterView attaches it to the list.
        View footerView = View.inflate(getActivity(), R.layout.loadmore_layout, null);

        loadMoreView = (TextView) footerView.findViewById(R.id.load_more);
        // A footer tap calls loadMore without the text check the scroll listener makes. So it also
        // requests a page while the footer reads loading or no data.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                loadMore();
            }
        });

        return footerView;
    }

    private void loadMore()
    {
        // showLoading switches the footer to loading, which stops the scroll listener from
        // starting a second load until this one ends.
        showLoading();
        requestMore(new Response.Listener() {

            @Override
            public void onResponse(Object response)
            {
                onMoreLoaded((PeopleFriendModel) response);
            }

            public void onMoreLoaded(PeopleFriendModel response)
            {
                // Emptiness is judged by results, not total. On an empty or missing page showEmpty
                // runs, and because requestMore has already moved page past 1, the loaded rows
                // stay and only the footer changes to no data.
                if (response.getResults() != null && response.getResults().size() > 0) {
                    people.addAll(response.getResults());
                    adapter.notifyDataSetChanged();
                    showLoadMoreHint();
                } else {
                    showEmpty();
                }

                // Stops the spinner that showLoading started, on both the data path and the empty
                // path.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On error the footer keeps the "loading" text from showLoading, so scrolling will
                // not retry; a refresh or a footer tap will, asking for the failed page again.
                page--;
                AndTools.showToast(R.string.network_error);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Marks the end of the list. On the first page the list and footer are hidden entirely (a
     * refresh that brings people shows them again); on later pages the loaded rows stay and the
     * footer reads "no data".
     */
    private void showEmpty()
    {
        loadMoreView.setText(R.string.no_data);
        if (page == 1) {
            loadMoreView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showLoadMoreHint()
    {
        // Setting load_more re-enables the auto-load check in the scroll listener.
        loadMoreView.setText(R.string.load_more);
    }

    private void showLoading()
    {
        refreshLayout.setRefreshing(true);
        // Also shows the footer again in case showEmpty hid it after an empty first page.
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.setText(getString(R.string.loading));
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh goes through the same path as the first load.
        refreshList();
    }

    private void refreshList()
    {
        showLoading();

        requestRefresh(new Response.Listener() {

            @Override
            public void onResponse(Object response)
            {
                onRefreshed((PeopleFriendModel) response);
            }

            public void onRefreshed(PeopleFriendModel response)
            {
                // Here total decides emptiness. A non-empty reply replaces every row and makes the
                // list visible again, undoing showEmpty. A null or empty reply finds page at 1,
                // just reset by requestRefresh, so the list and footer are hidden.
                if (response != null && response.getTotal() > 0) {
                    people.clear();
                    people.addAll(response.getResults());
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    showLoadMoreHint();
                } else {
                    showEmpty();
                }

                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A failed refresh keeps the current rows, and the footer still reads loading, so
                // scrolling will not auto-load.
                AndTools.showToast(R.string.network_error);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadAvatar(String url, ImageView avatarImage)
    {
        // The listener callbacks are empty, so what is shown depends only on imageOptions.
        ImageLoader.getInstance().displayImage(url, avatarImage, imageOptions,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                    }
                });

    }
}
