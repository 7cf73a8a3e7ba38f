/*
 * Pages through search results for searchKey by posting "searchFood" with name and page. Each page
 * is appended to resultList, which the adapter shares by reference. The footer text "加载更多" is the
 * ready-to-load flag, and the no-data views mark the end. Tapping a row opens the detail screen
 * with time and mid but no saved amount. Tapping the custom-food bar opens the custom-food screen
 * prefilled with the search key.
 */
package com.android.pwel.pwel.food.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.userdefFoodActivity;
import com.android.pwel.pwel.model.ResultListEntity;
import com.android.pwel.pwel.model.ResultListModel;
import com.android.pwel.pwel.profile.EatHistoryFoodDetailActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索出的食物列表
 */

public class SearchFoodFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read in loadArguments.
     */
    private static final String SEARCH_KEY = "search_key";
    private static final String TIME_KEY = "time_key";
    private static final String MID_KEY = "mid_key";
    private ListView listView;
    private TextView listHeadText;
    private TextView loadMoreText;
    /**
     * The adapter holds this very list, so clearing or appending here is what the list shows.
     */
    private List<ResultListModel> resultList = new ArrayList<>();
    /**
     * Number of the last page requested. It is incremented before each post and decremented on
     * failure, so the first request sends page=1.
     */
    private int page = 0;
    private SearchFoodAdapter adapter;
    private ProgressBar progressBar;
    private TextView tipsText;
    private String searchKey;
    /**
     * Shows the custom-food label. showResult fills in the search key once a response arrives.
     */
    private TextView selfDefinedFoodText;
    /**
     * time and mid come from the arguments and are only forwarded to the detail screen.
     */
    private int time;
    private int mid;
    private TextView leftNoDataText;
    private TextView rightNoDataText;
    private TextView noDataText;

    /**
     * Packs searchKey, time and mid into the argument Bundle.
     */
    public static Fragment newInstance(Activity activity, String searchKey,
                                              int time, int mid) {
        SearchFoodFragment fragment = new SearchFoodFragment();
        Bundle arguments = new Bundle();
        arguments.putString(SEARCH_KEY, searchKey);
        arguments.putInt(TIME_KEY,time);
        arguments.putInt(MID_KEY, mid);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nutriltional_category_layout;
    }

    @Override
    protected void initViews() {
        // Must run first, because loadPage at the end of this method sends searchKey.
        loadArguments();

        selfDefinedFoodText = (TextView) mFragmentView.findViewById(R.id.self_defined_food_view);
        listHeadText = (TextView) mFragmentView.findViewById(R.id.list_head_textview);
        listHeadText.setVisibility(View.VISIBLE);
        listView = (ListView) mFragmentView.findViewById(R.id.category_detail_listview);
        // createFooterView assigns the footer widgets that loadPage uses, so it must run before
        // the first load.
        listView.addFooterView(createFooterView());
        // Gets resultList itself, not a copy.
        adapter = new SearchFoodAdapter(resultList, getActivity());
        listView.setAdapter(adapter);
        RelativeLayout selfDefinedFood = (RelativeLayout) mFragmentView.findViewById(R.id.self_defined_food);
        selfDefinedFood.setVisibility(View.VISIBLE);

        selfDefinedFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Passes the current search key as the second argument, so the custom-food screen
               // can start with it.
               userdefFoodActivity.launch(getActivity(),"",searchKey);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes false, 0 and null where the history list passes true with the row's count
                // and unit.
                EatHistoryFoodDetailActivity.launch(getActivity(),resultList.get(position).getFoodKey(),
                        time, mid, false, 0 ,null);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE://当前滚动的状态为停止
                        String text = loadMoreText.getText().toString();
                        // This literal must match the one set in createFooterView and in the
                        // response handlers. If they differ, scrolling never loads more.
                        if (text.equals("加载更多") && listView.getLastVisiblePosition() == adapter
                                .getCount()) {//显示出来最后一个并且最后一个是加载更多textView
                            loadPage();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        loadPage();
    }

    private void loadArguments() {
        // Missing time or mid default to 0. A missing search key leaves searchKey null.
        time = getArguments().getInt(TIME_KEY,0);
        mid = getArguments().getInt(MID_KEY,0);
        searchKey = getArguments().getString(SEARCH_KEY);
    }

    //加载分页
    private void loadPage() {
        // Hides the tip and shows the spinner. The text change blocks duplicate requests until a
        // response resets it.
        tipsText.setVisibility(View.GONE);
        loadMoreText.setText("正在加载");
        progressBar.setVisibility(View.VISIBLE);
        // Incremented before the post. The non-zero-status and network-error paths undo it.
        page++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "searchFood");
        params.put("name", searchKey);
        params.put("page", String.valueOf(page));

        NetworkRequest.post("http://diet.example/dietRecord", params, ResultListEntity.class,
                new Response.Listener<ResultListEntity>() {
                    @Override
                    public void onResponse(ResultListEntity response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ResultListEntity response) {
                        // Only status 0 reaches showResult. Any other status rolls the page back
                        // without a toast.
                        if (response.getStatus() == 0) {
                            showResult(response);
                        } else {
                            page--;
                            loadMoreText.setText("加载更多");
                            tipsText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //  失败的页码退回，尾页可再次加载这一页
                        page--;
                        // Restores the footer to its ready state so the same page can be retried.
                        loadMoreText.setVisibility(View.VISIBLE);
                        loadMoreText.setText("加载更多");
                        tipsText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        AndTools.showToast("网络错误");
                    }
                });
    }

    private void showResult(ResultListEntity resultListEntity) {
        // The response can arrive after the fragment has left its activity. Returning here avoids
        // touching views and resources then.
        if (!isAdded()){
            return;
        }
        List<ResultListModel> foodList = resultListEntity.getResultList();
        // A null list changes nothing, and the footer stays on "正在加载".
        if (foodList!=null){
            if (page <= 1) {//如果page不大于1，则说明重新搜索，以前数据清空
                resultList.clear();
            }
            // A non-empty page is appended and the footer becomes ready again. For example, key 米饭
            // sets the label to 自定义食物 "米饭".
            if (foodList.size()!=0){
                resultList.addAll(foodList);
                adapter.notifyDataSetChanged();
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setText("加载更多");
                tipsText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                selfDefinedFoodText.setText("自定义食物 " + "\"" + searchKey + "\"");
            }else {
                // Only an empty first page, with resultList empty after the clear, triggers the
                // not-found toast. Empty later pages just end the list.
                if (resultList.size()==0){
                    AndTools.showToast(R.string.null_food);
                    selfDefinedFoodText.setText("自定义食物 " + "\"" + searchKey + "\"");
                }
                // The text stays "正在加载", so neither scrolling nor tapping the hidden footer starts
                // another request.
                loadMoreText.setVisibility(View.GONE);
                tipsText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                rightNoDataText.setVisibility(View.VISIBLE);
                leftNoDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    //  创建添加在listView底部的footView
    private View createFooterView(){
        // Inflated with no parent. ListView lays it out as a footer.
        View view = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);
        //	显示在尾页的文本
        tipsText = (TextView) view.findViewById(R.id.tips);
        //	加载更多
        loadMoreText = (TextView) view.findViewById(R.id.load_more);
        loadMoreText.setText("加载更多");
        //	转圈的progressBar
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        //  没有数据了
        noDataText = (TextView) view.findViewById(R.id.no_data);
        rightNoDataText = (TextView) view.findViewById(R.id.right_nodata);
        leftNoDataText = (TextView) view.findViewById(R.id.left_nodata);
        // Tapping the footer is the second way, besides scrolling to it, to request the next page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  正在加载或已到尾页时不再请求
                if (loadMoreText.getText().toString().equals("加载更多")) {
                    loadPage();
                }
            }
        });
        return view;
    }

    /**
     * listview适配器
     */
    class SearchFoodAdapter extends BaseAdapter {

        /**
         * The empty list is replaced by the one the constructor receives.
         */
        private List<ResultListModel> datas = new ArrayList<>();
        private Context mContext;

        public SearchFoodAdapter(List<ResultListModel> datas, Context mContext) {
            this.datas = datas;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views, so each widget below is set for every position, including
            // the hidden ones.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.new_item_list, null);
            }
            ImageView imageView = CommonViewHolder.get(convertView, R.id.imageview);
            ImageView imageCanEat = CommonViewHolder.get(convertView, R.id.good_eat);
            ImageView imageNenBuNeng = CommonViewHolder.get(convertView, R.id.image_nengbuneng);
            TextView textName = CommonViewHolder.get(convertView, R.id.name);
            TextView textGongxiao = CommonViewHolder.get(convertView, R.id.gongxiao);
            TextView textContent = CommonViewHolder.get(convertView, R.id.content);
            TextView textCanEat = CommonViewHolder.get(convertView, R.id.text_nengbuneng);
            ResultListModel resultListModel = datas.get(position);
            String imgUrl = resultListModel.getImg();
            loadImage(imgUrl,imageView);
            // The good_eat image is hidden on every row.
            imageCanEat.setVisibility(View.GONE);
            int canEat = resultListModel.getIsEat();
            // Only isEat == 1 shows the can-eat icon and coloured text. Any other value hides
            // both, which also clears what a recycled row showed.
            if (canEat==1){
                imageNenBuNeng.setImageResource(R.drawable.can_eat_last);
                textCanEat.setText(R.string.good_eat);
                textCanEat.setTextColor(Color.parseColor("#1FDFC5"));
                imageNenBuNeng.setVisibility(View.VISIBLE);
                textCanEat.setVisibility(View.VISIBLE);
            }else {
                imageNenBuNeng.setVisibility(View.GONE);
                textCanEat.setVisibility(View.GONE);
            }
            textName.setText(resultListModel.getName());
            textGongxiao.setText(resultListModel.getRecom());
            // The colour comes from the fragment's resources, so this needs the fragment to be
            // attached.
            textGongxiao.setTextColor(getResources().getColor(R.color.jinshi_text_color));
            textContent.setText(resultListModel.getSummary());
            return convertView;
        }
    }

    /**
     * Built once per fragment and shared by every row's image request.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg)          // 设置图片加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.null_bg)   // 设置图片Uri为空的时候显示的图片
            .cacheInMemory()                            // 设置下载的图片是否缓存在内存中
            .cacheOnDisc()                              // 设置下载的图片是否缓存在磁盘中
            .build();

    private void loadImage(String uri, final ImageView imageView){
        ImageLoader.getInstance().displayImage(uri, imageView, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The image is stretched to fill the view only after it loads. The scale type is
                // not reset for stub images, so a recycled view keeps FIT_XY.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

    }

}
