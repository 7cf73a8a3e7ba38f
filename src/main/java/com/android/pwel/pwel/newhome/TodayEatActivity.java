/*
 * Shows a paged list of recommended foods that are fetched from a remote endpoint, with
 * pull-to-refresh and a footer that loads the next page when tapped or scrolled into view. Tapping
 * a row opens that food's detail screen. Every load goes through getRecommendShicai, which bumps
 * the shared page counter and posts the request. Its callbacks then replace or extend mListData
 * and reset the footer and the refresh spinner. The scroll listener, the footer click, the refresh
 * callback and both response callbacks all share the footer views, the adapter and mPage, so
 * initViews must run before the first request.
 */
package com.android.pwel.pwel.newhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.food.FoodDetailActivity;
import com.android.pwel.pwel.model.RecommendShicaiEntity;
import com.android.pwel.pwel.model.RecommendShicaiModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayEatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private TextView nodata;
    private TextView left_nodata;
    private TextView right_nodata;
    private TextView myTips;

    private ListView mListView;
    private TextView mLoadMore;
    private ProgressBar mProgressBar;
    /**
     * Backing rows for the adapter; the item-click handler indexes it directly by list position.
     */
    private List<RecommendShicaiModel> mListData = new ArrayList<>();
    private NutritionalSupplementsAdapter mListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTips;
    private static final String TITLE="今日吃什么";
    /**
     * Incremented before every request, so 0 becomes 1 on the first load. A refresh resets it to
     * 0, and a failed request or a null list decrements it, so the next call asks for the same
     * page again.
     */
    private int mPage = 0;


    /**
     * Starts this screen with an explicit intent carrying no extras.
     */
    public static void launch(Context context){
        Intent intent=new Intent();
        intent.setClass(context,TodayEatActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must finish before
        // the first request because the callbacks touch the footer views and the adapter.
        setContentView(R.layout.activity_nutritional_list_layout);
        setActionBarTitle(TITLE);
        initViews();
        getRecommendShicai();
    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Shows the spinner for the initial load started in onCreate; both response callbacks turn
        // it off.
        mSwipeRefreshLayout.setRefreshing(true);

        mListView = (ListView) findViewById(R.id.listview);
        // The footer is added before setAdapter, which older platform versions require for footers
        // to appear.
        mListView.addFooterView(initListFooterView());
        mListAdapter = new NutritionalSupplementsAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The footer sits at position getCount(), right after the last data row:
                        // with 20 rows, a last visible position of 20 means the footer is on
                        // screen. The text check stops a second request while one shows "正在加载".
                        // After an empty page asked for by scroll or tap, the text stays "正在加载",
                        // so scrolling no longer asks for more.
                        if (mLoadMore.getText().equals("加载更多") &&
                                mListView.getLastVisiblePosition() == mListAdapter.getCount()) {
                            myTips.setVisibility(View.GONE);
                            mLoadMore.setText("正在加载");
                            mProgressBar.setVisibility(View.VISIBLE);
                            getRecommendShicai();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Starts again from page 1, which replaces the list.
        mPage = 0;
        getRecommendShicai();
    }

    private View initListFooterView() {
        View footerView = View.inflate(this, R.layout.listview_load_more_layout, null);
        myTips = (TextView) footerView.findViewById(R.id.tips);
        mLoadMore = (TextView) footerView.findViewById(R.id.load_more);
        mLoadMore.setText("加载更多");
        mProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        nodata = (TextView) footerView.findViewById(R.id.no_data);
        right_nodata = (TextView) footerView.findViewById(R.id.right_nodata);
        left_nodata = (TextView) footerView.findViewById(R.id.left_nodata);
        // A tap loads the next page without checking the footer text, so it also serves as a retry
        // after an error.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTips.setVisibility(View.GONE);
                mLoadMore.setText("正在加载");
                mProgressBar.setVisibility(View.VISIBLE);
                getRecommendShicai();
            }
        });
        return footerView;
    }

    private void getRecommendShicai() {
        // The counter is bumped before the params are built so the request carries the new page.
        // The callbacks read mPage when they run to tell page 1 from later pages.
        mPage++;
        Map<String, String> param = new HashMap<>();
        param.put("action", "getRecommendShicai");
        param.put("page", String.valueOf(mPage));
        NetworkRequest.post("http://api.example/dietRecord",param,
                RecommendShicaiEntity.class,
                new Response.Listener<RecommendShicaiEntity>() {
                    @Override
                    public void onResponse(RecommendShicaiEntity recommendshicaientity) {
                        List<RecommendShicaiModel> listInfo = recommendshicaientity.getShicai_list();
                        if (listInfo != null) {
                            // Page 1 replaces the list and later pages append to it. A null list
                            // (a failed answer) leaves the data as it is and the page to be asked
                            // for again.
                            if (mPage <= 1) {
                                mListData.clear();
                            }

                            // A non-empty page is shown and the footer returns to "load more". An
                            // empty page means there is nothing further, so the load controls hide
                            // and the no-data views appear.
                            if (listInfo.size() != 0) {
                                mListData.addAll(listInfo);
                                mListAdapter.notifyDataSetChanged();
                                mLoadMore.setVisibility(View.VISIBLE);
                                mLoadMore.setText("加载更多");
                                myTips.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                                // A refresh after the end hides the no-data views again.
                                nodata.setVisibility(View.GONE);
                                right_nodata.setVisibility(View.GONE);
                                left_nodata.setVisibility(View.GONE);
                            } else {
                                mLoadMore.setVisibility(View.GONE);
                                myTips.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                                right_nodata.setVisibility(View.VISIBLE);
                                left_nodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Puts the counter back so the next tap or scroll requests the same
                            // page.
                            mPage--;
                            mLoadMore.setText("加载更多");
                            myTips.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                        // Runs for every answer that arrives, so the pull-to-refresh spinner stops
                        // whether or not a list came back.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows "load more" again and hides the progress bar so the footer can be
                        // tapped to retry the same page.
                        mPage--;
                        mLoadMore.setText("加载更多");
                        mLoadMore.setVisibility(View.VISIBLE);
                        myTips.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(TodayEatActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                });
    }

    /**
     * Positions map one to one onto mListData because the list has no header views; the footer has
     * its own click listener.
     */
    final AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecommendShicaiModel shicai=mListData.get(position);
            FoodDetailActivity.launch(TodayEatActivity.this,shicai.getShicai(),shicai.getImg());
        }
    };

    /**
     * Adapter over mListData; the click handler reads rows from mListData directly rather than
     * through getItem.
     */
    class NutritionalSupplementsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its ViewHolder as tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TodayEatActivity.this, R.layout.nutritional_item_layout, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecommendShicaiModel shicai =mListData.get(position);
            // Each bind starts a fresh image load, so a recycled row picks up the image for its
            // new position.
            displayImage(shicai.getImg(), holder.imageView);
            holder.name.setText(shicai.getShicai());
            holder.content.setText(shicai.getTag());
            return convertView;
        }
    }

    /**
     * Child views of one row, stored as that row's tag.
     */
    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView content;
    }

    /**
     * Loads url through the shared ImageLoader instance. Only a completed load switches the view
     * to FIT_XY stretching, and the other listener callbacks do nothing.
     */
    private void displayImage(String url, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(url,
                imageView, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                                View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view,
                                                  Bitmap loadedImage) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {
                    }
                });
    }
}
