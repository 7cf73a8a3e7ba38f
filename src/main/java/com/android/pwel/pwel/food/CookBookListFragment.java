/*
 * Shows one recipe category as a paged list loaded from the server, with pull-to-refresh and a
 * load-more footer. loadData posts the category tag and the next page number. A successful
 * response replaces the rows when it is page 1 and appends otherwise, while a failed one gives the
 * page number back. The footer's text doubles as the busy flag: showLoadingState swaps it to the
 * loading string, and both the footer tap and the scroll-to-bottom check call loadData only while
 * it reads load_more. Tapping a row opens the recipe link in JsWebviewActivity. Build instances
 * through newInstance, since initViews reads the tag from the arguments.
 */
package com.android.pwel.pwel.food;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.model.CookBookFoodListModel;
import com.android.pwel.pwel.model.CookBookFoodModel;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;
import com.android.pwel.pwel.util.CommonViewHolder;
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

public class CookBookListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private TextView tipsText;
    private RelativeLayout emptyView;
    private TextView loadMoreText;
    private ProgressBar progressBar;
    private TextView noDataText;
    private TextView rightNoDataText;
    private TextView leftNoDataText;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Sent as the tag parameter of every request; it is read from the arguments before the first
     * load.
     */
    private String tag;//菜谱分类标签，用于加载分类数据

    private CookBookListAdapter adapter; //listView适配器

    /**
     * Backs the inner adapter and the row-click lookup. Only handleResponse changes it, clearing
     * it on a page-1 success and appending otherwise.
     */
    private List<CookBookFoodModel> foods = new ArrayList<CookBookFoodModel>();
    /**
     * Number of the last page requested, not the last page received; a request that fails gives
     * its number back. At 0 nothing has been requested yet, so the next loadData() asks for page 1.
     */
    private int page = 0;//页码

    /**菜谱分类标签参数的key值**/
    public static final String TAG_KEY = "tag_key";

    private final DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg).cacheInMemory().cacheOnDisc().build();

    /**
     * 创建按菜谱分类标签加载列表的实例
     * @param tag 处理菜谱类型的标志
     * @return 实例化的CookBookListFragment
     */
    public static CookBookListFragment newInstance(String tag) {
        // Puts the tag into the arguments bundle, where readArguments looks for it when the view
        // is built.
        Bundle args = new Bundle();
        CookBookListFragment fragment = new CookBookListFragment();
        args.putString(TAG_KEY, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_cookbook_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must run before loadData below, because the first request sends tag.
        readArguments();
        swipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        listView = (ListView) mFragmentView.findViewById(R.id.lv_list);
        emptyView = (RelativeLayout) mFragmentView.findViewById(R.id.empty);
        // The footer is added before setAdapter, which older ListView versions require. With no
        // header views it sits at adapter position foods.size(), which the scroll check relies on.
        listView.addFooterView(createFooterView()); //添加listViewFooter View
        adapter = new CookBookListAdapter();
        listView.setAdapter(adapter);
        setListeners();
        // The first load starts while the view is being built, with the refresh spinner showing.
        loadData();
    }

    private void readArguments() {
        tag = getArguments().getString(TAG_KEY);
    }

    /**
     * 创建listView的FooterView
     */
    private View createFooterView() {
        View footerView = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);
        tipsText = (TextView) footerView.findViewById(R.id.tips);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
        // This starting load_more text is what lets the first footer tap or scroll trigger a load;
        // showLoadingState and showLoadMoreState switch it back and forth.
        loadMoreText.setText(R.string.load_more);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        noDataText = (TextView) footerView.findViewById(R.id.no_data);
        rightNoDataText = (TextView) footerView.findViewById(R.id.right_nodata);
        leftNoDataText = (TextView) footerView.findViewById(R.id.left_nodata);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the scroll listener: nothing is sent while a page loads or after the last.
                if (loadMoreText.getText().equals(getString(R.string.load_more))) {
                    loadData();
                }
            }
        });
        return footerView;
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto foods because the list has no header views.
                CookBookFoodModel model = foods.get(position);
                JsWebviewActivity.launch(getActivity(), model.getLink(), model.getImg());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: { //滚动停止
                        // The footer's position equals adapter.getCount(): with 20 recipes the
                        // rows are 0 to 19 and the footer is 20. A load therefore starts only when
                        // scrolling stops with the footer as the last visible row and no load is
                        // running.
                        if (loadMoreText.getText().equals(getString(R.string.load_more)) && (listView.getLastVisiblePosition() == adapter.getCount())) {
                            loadData();
                        }
                        break;
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadData() {
        // The pull-to-refresh spinner is shown for footer and scroll loads too, not only for a
        // pull.
        swipeRefreshLayout.setRefreshing(true);
        // Swaps the footer text to the loading string, which blocks both load triggers until a
        // response handler calls showLoadMoreState.
        showLoadingState();
        // Advanced before the response arrives, and taken back if the request fails. onRefresh()
        // resets it to 0 so that this yields 1.
        page = page + 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "get_caipu_list_by_tag");//动作
        params.put("tag", tag);
        params.put("page", String.valueOf(page));
        NetworkRequest.post("http://api.example/caipu", params, CookBookFoodListModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((CookBookFoodListModel) obj);
            }
            public void handleResponse(CookBookFoodListModel response) {
                swipeRefreshLayout.setRefreshing(false);
                // Status 0 means success. Any other status stops the spinner and leaves the list
                // untouched, and the footer offers the same page again.
                if (response.getStatus() == 0) { //0 请求成功
                    // page is 1 on the first load and after onRefresh, so the old rows are removed
                    // before the new page is added and a refresh does not duplicate them.
                    if (page <= 1) {
                        foods.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<CookBookFoodModel> foodList = response.getCaipu_list();
                    // A null or empty page shows the no-data footer and keeps page as it is. The
                    // footer text is still the loading string, so scroll and tap loads stop; only
                    // onRefresh, which skips that check, loads again.
                    if ((foodList == null) || (foodList.size() <= 0)) {
                        showEmptyState();
                    } else {
                        foods.addAll(foodList);
                        adapter.notifyDataSetChanged();
                        // Puts load_more back on the footer so the next page can be requested.
                        showLoadMoreState();
                    }
                } else {
                    page = page - 1;
                    showLoadMoreState();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stops the pull-to-refresh spinner; the footer offers the failed page again.
                        swipeRefreshLayout.setRefreshing(false);
                        page = page - 1;
                        showLoadMoreState();
                    }
                });
    }

    /**
     * Hides the load-more text without changing it from the loading string, which is what keeps
     * further loads off after an empty page.
     */
    private void showEmptyState() {
        loadMoreText.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        rightNoDataText.setVisibility(View.VISIBLE);
        leftNoDataText.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the footer text to load_more, which reopens the footer and scroll triggers.
     */
    private void showLoadMoreState() {
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.load_more);
        tipsText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    private void showLoadingState() {
        tipsText.setVisibility(View.GONE);
        loadMoreText.setText(R.string.loading);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 下拉刷新listview，从头查询
     */
    @Override
    public void onRefresh() {
        // Resets paging so that loadData asks for page 1, whose response clears the rows. It does
        // not check the footer text, so it loads even after an empty page.
        page = 0;
        loadData();
    }

    /**
     * Fills a row thumbnail through the shared ImageLoader with its default display options; the
     * image is set to center-crop only once the bitmap has loaded.
     */
    private void loadImage(String url, final ImageView image) {
        ImageLoader.getInstance().displayImage(url, image, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Inner adapter that reads foods directly, so the response handler's notifyDataSetChanged
     * calls are all it needs to redraw; ids are plain positions.
     */
    class CookBookListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return foods.size();
        }

        @Override
        public Object getItem(int position) {
            return foods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.cookbook_list_item_layout, null);
            }
            ImageView foodImg = CommonViewHolder.get(convertView, R.id.food_img);
            TextView foodName = CommonViewHolder.get(convertView, R.id.food_name);
            CookBookFoodModel model = foods.get(position);
            loadImage(model.getImg(), foodImg);
            foodName.setText(model.getCaipu());
            return convertView;
        }
    }
}
