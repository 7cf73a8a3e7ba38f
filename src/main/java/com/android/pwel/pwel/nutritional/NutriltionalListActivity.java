/*
 * Lists food items for one effect, which launch passes in as an intent extra and onCreate also
 * shows as the action bar title. getShicaiList pages through a remote service with POST requests
 * and feeds mListData. NutritionalSupplementsAdapter draws rows from mListData, and the item click
 * listener reads from it by position. A page is requested on create, on a footer tap, when the
 * list comes to rest with the footer visible, and on pull-to-refresh. Pull-to-refresh resets
 * mPage, so its reply replaces the list. The swipe spinner is switched on in initViews and off
 * after each reply or error.
 */
package com.android.pwel.pwel.nutritional;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.android.pwel.pwel.model.NutritionalItemEntity;
import com.android.pwel.pwel.model.NutritionalItemModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import android.support.v4.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NutriltionalListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key that launch writes and onCreate reads.
     */
    private static final String EFFECT_KEY = "effect_key";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private NutritionalSupplementsAdapter mListAdapter;
    /**
     * Effect name taken from the intent. It is sent as the gongxiao parameter and used as the
     * screen title.
     */
    private String mEffect;

    private TextView mLoadMore;
    private ProgressBar mProgressBar;
    private TextView mTips;
    private TextView myTips;
    private TextView right_nodata;
    private TextView nodata;
    private TextView left_nodata;

    /**
     * Last page requested. It is raised before each request, lowered on failure, and set back to 0
     * by onRefresh.
     */
    private int mPage = 0;

    private List<NutritionalItemModel> mListData = new ArrayList<NutritionalItemModel>();


    /**
     * Callers pass the effect to list; onCreate reads it back under EFFECT_KEY.
     */
    public static void launch(Context context, String effect) {
        Intent intent = new Intent();
        intent.setClass(context, NutriltionalListActivity.class);
        intent.putExtra(EFFECT_KEY, effect);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutritional_list_layout);
        // Must be read before getShicaiList runs, because the request sends it.
        mEffect = getIntent().getStringExtra(EFFECT_KEY);
        setActionBarTitle(mEffect);
        // Must run before the first request, because the callbacks use the footer widgets, adapter
        // and refresh layout it sets up.
        initViews();
        getShicaiList();

    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Progress indicator colour resources
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white, android.R.color.holo_green_light, android
                .R.color.holo_orange_light, android.R.color.holo_red_light);
        // Shows the spinner for the first load started in onCreate. Both request callbacks clear
        // it.
        mSwipeRefreshLayout.setRefreshing(true);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.addFooterView(initListFooterView());
        mListAdapter = new NutritionalSupplementsAdapter();
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The footer sits at position getCount(), just after the last item, so
                        // this holds only when the footer is visible. With 15 items, the last
                        // visible position must be 15. The label check blocks a repeat request
                        // while the loading label is shown.
                        if (mLoadMore.getText().equals("加载更多") && mListView.getLastVisiblePosition() ==
                                mListAdapter
                                .getCount()) {
                            myTips.setVisibility(View.GONE);
                            mLoadMore.setText("正在加载");
                            mProgressBar.setVisibility(View.VISIBLE);

                            getShicaiList();

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onRefresh() {
        mPage = 0;
        getShicaiList();
    }

    /**
     * Inflates the load-more footer and keeps its widgets in fields for the callbacks. The footer
     * starts with its idle label.
     */
    private View initListFooterView() {
        View view = View.inflate(this, R.layout.listview_load_more_layout, null);

        myTips = (TextView) view.findViewById(R.id.tips);
        mLoadMore = (TextView) view.findViewById(R.id.load_more);
        mLoadMore.setText("加载更多");

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        nodata = (TextView) view.findViewById(R.id.no_data);
        right_nodata = (TextView) view.findViewById(R.id.right_nodata);
        left_nodata = (TextView) view.findViewById(R.id.left_nodata);
        // A tap always requests the next page, whatever the label.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTips.setVisibility(View.GONE);
                mLoadMore.setText("正在加载");
                mProgressBar.setVisibility(View.VISIBLE);

                getShicaiList();
            }
        });

        return view;
    }

    private void getShicaiList() {
        // Raised before use, so after onRefresh the request sends page 1. The callbacks read mPage
        // when they run, not the value sent here.
        mPage++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "get_shicai_list_by_gongxiao");
        params.put("gongxiao", mEffect);
        params.put("page", String.valueOf(mPage));
        NetworkRequest.post("http://nutrition.example/shicai/", params, NutritionalItemEntity.class, new Response
                .Listener<NutritionalItemEntity>() {

            @Override
            public void onResponse(NutritionalItemEntity entity) {
                List<NutritionalItemModel> nutritionalItemModels = entity.getShicai_list();
                if (nutritionalItemModels != null) {
                    // While mPage is 1 or less, a reply replaces the list; otherwise it appends.
                    if (mPage <= 1) {
                        mListData.clear();
                    }
                    // A non-empty page is appended and the footer goes back to its idle label. An
                    // empty page counts as the end: the footer controls are hidden and the three
                    // no-data views are shown.
                    if (nutritionalItemModels.size() != 0) {
                        mListData.addAll(nutritionalItemModels);
                        mListAdapter.notifyDataSetChanged();
                        mLoadMore.setVisibility(View.VISIBLE);
                        mLoadMore.setText("加载更多");
                        myTips.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);

                    } else {
                        mLoadMore.setVisibility(View.GONE);
                        myTips.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);

                        nodata.setVisibility(View.VISIBLE);
                        right_nodata.setVisibility(View.VISIBLE);
                        left_nodata.setVisibility(View.VISIBLE);

                    }
                }
                // Runs for a null list as well, so the spinner stops after every reply.
                mSwipeRefreshLayout.setRefreshing(false);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failed page is asked again by the next tap or scroll.
                mPage--;
                // Putting the idle label back lets the scroll check fire again.
                mLoadMore.setVisibility(View.VISIBLE);
                mLoadMore.setText("加载更多");
                myTips.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                Toast.makeText(NutriltionalListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                // Clears the spinner on failure too, including when a pull-to-refresh fails.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the model straight from mListData by position, because getItem returns null.
            NutritionalItemModel model = mListData.get(position);
            FoodDetailActivity.launch(NutriltionalListActivity.this, model.getShicai(), model.getImg());
        }
    };

    /**
     * Binds each entry of mListData to a nutritional_item_layout row. getItem and getItemId return
     * fixed values, so the code looks items up by position.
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
            // Rows are recycled. A view is inflated and its widgets tagged in a ViewHolder only
            // when convertView is null; otherwise the stored holder is reused.
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(NutriltionalListActivity.this, R.layout.nutritional_item_layout, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NutritionalItemModel model = mListData.get(position);
            displayImage(model.getImg(), holder.imageView);
            holder.name.setText(model.getShicai());
            holder.content.setText(model.getZhaiyao());

            return convertView;
        }
    }

    /**
     * Holds the row widgets found once at inflate time, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView content;
    }

    /**
     * Loads the image asynchronously through the ImageLoader singleton. imageView is final so the
     * listener can set FIT_XY once the bitmap arrives, which stretches the image to fill the view.
     * Start, failure and cancel events are ignored.
     */
    private void displayImage(String uri, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, null, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

}
