/*
 * Shows a paged history of foods for one meal id (mid), posting "getMyHistoryFood" with a page
 * number that rises by one per request and falls back by one on failure. The list footer serves as
 * the load-more button, and its text doubles as the loading flag that the scroll and click
 * handlers check. Each row's checkbox posts addFood or delFood for the current findFoodTime and
 * mid. On success the handler saves the food key in PWApplication and sends a local broadcast. A
 * receiver registered in initViews listens for the history add and delete actions, looks up that
 * saved key, and updates the matching row's checked state, count and unit. initViews must read the
 * arguments and build the footer before the first loadPage, because loadPage uses mid and the
 * footer widgets.
 */
package com.android.pwel.pwel.food.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.userdefFoodActivity;
import com.android.pwel.pwel.model.AddFoodModel;
import com.android.pwel.pwel.model.FoodDeleteModel;
import com.android.pwel.pwel.model.MyHistoryFoodModel;
import com.android.pwel.pwel.model.MyFoodHistoryResultListModel;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class HistoryFoodFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores mid and loadArguments reads it back.
     */
    public static final String MID_KEY = "mid_key";
    private ListView listView;
    private TextView loadMoreText;
    /**
     * Created at field initialisation so it exists before the scroll listener and
     * updateCheckedState use it.
     */
    private HistoryFoodAdapter adapter = new HistoryFoodAdapter();
    /**
     * Number of the last page requested. loadPage increments it before posting, so the first
     * request sends page=1, and a failed response decrements it so the same page is asked for
     * again.
     */
    private int page = 0;
    private List<MyFoodHistoryResultListModel> foodList = new ArrayList<>();
    private TextView headerText;
    private TextView tipsText;
    private ProgressBar progressBar;
    private int mid;
    private TextView leftNoDataText;
    private TextView rightNoDataText;
    private TextView noDataText;
    /**
     * Read from PWApplication in initViews. It is sent as the timestamp of add and delete requests
     * and passed to the detail screen.
     */
    private int findFoodTime;
    private HashSet<String> selectedFoodKeys = new HashSet<String>();
    private int selectedIndex = -1;
    /**
     * count and unitName hold the amount and unit from the latest add broadcast until
     * updateCheckedState(1) copies them into the matching row.
     */
    private double count;
    private String unitName;
    /**
     * Static, so every instance shares these two fields. registerReceiver sets them and
     * onDestroyView unregisters whatever receiver they hold.
     */
    public static BroadcastReceiver receiver;
    public static LocalBroadcastManager localBroadcastManager;

    /**
     * Puts mid into the arguments. loadArguments reads it back when the view is created.
     */
    public static BaseFragment newInstance(int mid) {
        HistoryFoodFragment fragment = new HistoryFoodFragment();
        Bundle arguments = new Bundle();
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
        super.initViews();
        // Must come before loadPage at the end of this method, because the request sends mid.
        loadArguments();

        // Captured once per view creation. Add, delete and detail launches all use this value.
        findFoodTime = PWApplication.getApplication().getFindFoodTime();
        registerReceiver();

        listView = (ListView) mFragmentView.findViewById(R.id.category_detail_listview);
        // createFooterView also assigns tipsText, loadMoreText, progressBar and the no-data texts,
        // which loadPage touches. That is why it runs before the first loadPage below.
        listView.addFooterView(createFooterView());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE://当前滚动的状态为停止
                        String text = loadMoreText.getText().toString();
                        // The footer sits at adapter index getCount, right after the last row.
                        // With 10 rows it is position 10, so lastVisible == getCount means the
                        // footer is on screen. The text check skips the load while one is running,
                        // and also after the end, where the text stays at "loading".
                        if (text.equals(getString(R.string.load_more)) && listView.getLastVisiblePosition() == adapter
                                .getCount()) {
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
        listView.setAdapter(adapter);
        loadPage();

        RelativeLayout selfDefinedFood = (RelativeLayout) mFragmentView.findViewById(R.id.self_defined_food);
        selfDefinedFood.setVisibility(View.VISIBLE);
        selfDefinedFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the custom-food screen with both string arguments empty.
               userdefFoodActivity.launch(getActivity(),"","");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position maps straight onto foodList because no header view is added to this
                // list.
                MyFoodHistoryResultListModel myfoodHistoryResultListModel = foodList.get(position);
                    // Passes true together with the row's saved count and unit, so the detail
                    // screen opens with this history entry's amount.
                    EatHistoryFoodDetailActivity.launch(getActivity(),myfoodHistoryResultListModel.getFoodKey(),
                        findFoodTime, mid, true, myfoodHistoryResultListModel.getCount(), myfoodHistoryResultListModel.getUnitName());
            }
        });
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions go to the one receiver. The add action carries the new amount and unit as
        // extras.
        intentFilter.addAction("history_addfood_action");
        intentFilter.addAction("history_deletefood_action");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction() == "history_addfood_action") {
                    // The amount defaults to 0 when the extra is missing. Both values must be
                    // stored before updateCheckedState(1) reads the fields.
                    count = intent.getDoubleExtra("now_count_key", 0);
                    unitName = intent.getStringExtra("now_unitname_key");
                    // 1 means added and 2 means deleted, as decoded by updateCheckedState.
                    updateCheckedState(1);
                } else if (intent.getAction() == "history_deletefood_action") {
                    updateCheckedState(2);
                }
            }
        };
                // Registration happens on every initViews, and the matching unregister is in
                // onDestroyView.
                localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initViews registers it again when the view is made anew.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    //删除或添加走了接口之后更新listview的checkbox的状态
    private void updateCheckedState(int action) {
        // The key of the food most recently added or deleted, as saved by the success handlers
        // through saveFoodNum. Only rows with this key change.
        String foodNum = PWApplication.getApplication().getFoodNum();
        // Scans every row, so if the same key appears on several loaded pages, all those rows
        // update. The adapter is refreshed once per match.
        for (int index = 0; index < foodList.size(); index++) {
            if (foodList.get(index).getFoodKey().equals(foodNum)) {
                MyFoodHistoryResultListModel listModel = foodList.get(index);
                // Only the add case overwrites count and unit. Delete just clears the check. Any
                // other action value changes nothing.
                if (action == 1) {
                    listModel.setIsChecked(true);
                    listModel.setCount(count);
                    listModel.setUnitName(unitName);
                } else if (action == 2) {
                    listModel.setIsChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadArguments() {
        // getInt returns 0 when the key is absent, so a fragment built without newInstance
        // requests mid=0.
        mid = getArguments().getInt(MID_KEY);
    }

    //  创建添加在listView底部的footView
    private View createFooterView() {
        // Inflated with no parent. ListView lays it out as a footer.
        View view = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);
        //	显示在尾页的文本
        tipsText = (TextView) view.findViewById(R.id.tips);
        //	加载更多
        loadMoreText = (TextView) view.findViewById(R.id.load_more);
        // This exact string is the "ready to load" state tested by the scroll listener and the
        // footer click.
        loadMoreText.setText(R.string.load_more);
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
                if (loadMoreText.getText().toString().equals(getString(R.string.load_more))) {
                    loadPage();
                }
            }
        });
        return view;
    }

    //加载分页
    private void loadPage() {
        // Hides the tip and shows the spinner for the duration of the request.
        tipsText.setVisibility(View.GONE);
        // Changing the text away from load_more blocks duplicate requests until a response resets
        // it.
        loadMoreText.setText(R.string.loading);
        progressBar.setVisibility(View.VISIBLE);
        // Incremented before the post. The error and non-zero-status paths undo it, and success
        // keeps it.
        page++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getMyHistoryFood");
        params.put("mid", String.valueOf(mid));
        params.put("page", String.valueOf(page));

        // Asynchronous. Exactly one of the two listeners below handles the outcome.
        NetworkRequest.post("http://diet.example/dietRecord", params, MyHistoryFoodModel.class,
                new Response.Listener<MyHistoryFoodModel>() {
                    @Override
                    public void onResponse(MyHistoryFoodModel response) {
                        handleResponse(response);
                    }

                    public void handleResponse(MyHistoryFoodModel response) {
                        showResult(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //  失败的页码退回，尾页可再次加载这一页
                        page--;
                        // Restores the footer to its ready state so the user can retry the same
                        // page.
                        loadMoreText.setVisibility(View.VISIBLE);
                        loadMoreText.setText(R.string.load_more);
                        tipsText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        AndTools.showToast(R.string.network_error);
                    }
                });
    }

    private void showResult(MyHistoryFoodModel myHistoryFoodModel) {
        // Status 0 is success. Any other status rolls the page back below without a toast.
        if (myHistoryFoodModel.getStatus() == 0) {
            List<MyFoodHistoryResultListModel> pageFoods = myHistoryFoodModel.getResultList();
            // A null list changes nothing. The footer keeps its spinner and the "loading" text, so
            // no further page is requested.
            if (pageFoods != null) {
                // For example, a successful first request has page 1 and replaces any earlier
                // rows. Page 2 and later append.
                if (page <= 1) {//如果page不大于1，则说明重新加载，以前数据清空
                    foodList.clear();
                }
                // A non-empty page is appended, and the footer returns to load_more so the next
                // page can be fetched.
                if (pageFoods.size() != 0) {
                    foodList.addAll(pageFoods);
                    adapter.notifyDataSetChanged();
                    //新加载出食物之后显示出来尾页
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadMoreText.setText(R.string.load_more);
                    tipsText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    // An empty page marks the end. The text is left at "loading", so neither
                    // scrolling nor tapping the now-hidden footer starts another request. Only the
                    // no-data markers are shown.
                    loadMoreText.setVisibility(View.GONE);
                    tipsText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    rightNoDataText.setVisibility(View.VISIBLE);
                    leftNoDataText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Same rollback as a network error: the next attempt asks for this page again.
            page--;
            loadMoreText.setText(R.string.load_more);
            tipsText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * func:listview适配器
     */
    class HistoryFoodAdapter extends BaseAdapter {

        public HistoryFoodAdapter() {
        }

        @Override
        public int getCount() {
            // Reads foodList directly, so calling notifyDataSetChanged after changing that list is
            // enough to redraw.
            return foodList.size();
        }

        @Override
        public Object getItem(int position) {
            return foodList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views, so every widget below must be set again for each
            // position.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.food_history_item_list, null);
            }
            TextView textName = CommonViewHolder.get(convertView, R.id.name);
            TextView textGongxiao = CommonViewHolder.get(convertView, R.id.gongxiao);
            TextView textContent = CommonViewHolder.get(convertView, R.id.content);
            ImageView imageView = CommonViewHolder.get(convertView, R.id.imageview);
            final CheckBox addFoodCheckBox = CommonViewHolder.get(convertView, R.id.add_food);
            final MyFoodHistoryResultListModel myfoodHistoryResultListModel = foodList.get(position);
            final String foodKey = myfoodHistoryResultListModel.getFoodKey();
            // These locals shadow the count and unitName fields. Their captured values are what
            // addFood sends for this row.
            final double count = myfoodHistoryResultListModel.getCount();
            final String unitName = myfoodHistoryResultListModel.getUnitName();
            textName.setText(myfoodHistoryResultListModel.getName());
            textContent.setText(myfoodHistoryResultListModel.getSummary());
            // Number and unit are joined with no space. For example, count 150.0 and unit "g"
            // display as "150.0g".
            textGongxiao.setText(count + "" + unitName);
            loadImage(myfoodHistoryResultListModel.getImg(), imageView);
            // Replaced on every bind, before setChecked at the end. Otherwise a recycled view's
            // old listener would write this row's restored state into the previous row's model.
            addFoodCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        myfoodHistoryResultListModel.setIsChecked(true);
                    } else {
                        myfoodHistoryResultListModel.setIsChecked(false);
                    }
                }
            });

            // By the time onClick runs the box has already toggled, so checked means add and
            // unchecked means delete. The handlers below only toast, save the key and broadcast;
            // they do not touch the box.
            addFoodCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addFoodCheckBox.isChecked()) {//添加
                        addFood(foodKey, unitName, count);
                    } else {//删除
                        deleteFood(foodKey);
                    }
                }
            });
            // Restores the state kept in the model, which the checked listener and
            // updateCheckedState maintain.
            addFoodCheckBox.setChecked(myfoodHistoryResultListModel.isChecked());
            return convertView;
        }

        /**
         * Posts delFood for this meal's timestamp and mid, sending only the food key.
         */
        private void deleteFood(final String foodKey) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "delFood");
            params.put("timestamp", String.valueOf(findFoodTime));
            params.put("mid", String.valueOf(mid));
            params.put("foodKey", foodKey);
            NetworkRequest.post("http://diet.example/dietRecord", params, FoodDeleteModel.class,
                    new Response.Listener<FoodDeleteModel>() {
                        @Override
                        public void onResponse(FoodDeleteModel response) {
                            handleResponse(response);
                        }

                        public void handleResponse(FoodDeleteModel response) {
                            if (response.getStatus() == 0) {//删除成功
                                AndTools.showToast("删除成功");
                                // Saves the key where updateCheckedState reads it to find the
                                // affected row.
                                PWApplication.getApplication().saveFoodNum(foodKey);
                                notifyDeleteCount();
                            } else {
                                AndTools.showToast("删除失败");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AndTools.showToast("网络错误");
                        }
                    });


        }

        //发送删除了食物的广播
        private void notifyDeleteCount() {
            // Sends a bare "deleteFoodCount_key" action with no extras.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("deleteFoodCount_key"));
        }

        /**
         * The count is sent as text from String.valueOf, so 150.0 becomes "150.0".
         */
        private void addFood(final String foodKey, String unitName, double count) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "addFood");
            params.put("timestamp", String.valueOf(findFoodTime));
            params.put("mid", String.valueOf(mid));
            params.put("foodKey", foodKey);
            params.put("unitName", unitName);
            params.put("count", String.valueOf(count));
            NetworkRequest.post("http://diet.example/dietRecord", params, AddFoodModel.class,
                    new Response.Listener<AddFoodModel>() {
                        @Override
                        public void onResponse(AddFoodModel response) {
                            handleResponse(response);
                        }

                        public void handleResponse(AddFoodModel response) {
                            if (response.getStatus() == 0) {//添加成功
                                // The refresh flag is set only when an add succeeds. Deletes leave
                                // it alone.
                                PWApplication.getApplication().setRefresh(true);
                                AndTools.showToast(R.string.add_food_yes);
                                PWApplication.getApplication().saveFoodNum(foodKey);
                                notifyFoodTitle();
                            } else {
                                AndTools.showToast(R.string.add_food_no);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AndTools.showToast("网络错误");
                        }
                    });


        }
        private void notifyFoodTitle() {
            // Sends a bare "FOOD_TITLE" action with no extras after a successful add.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("FOOD_TITLE"));
        }

        /**
         * Built once per adapter and shared by every row's image request.
         */
        private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.null_bg)          // 设置图片加载过程中显示的图片
                .showImageForEmptyUri(R.drawable.null_bg)   // 设置图片Uri为空的时候显示的图片
                .cacheInMemory()                            // 设置下载的图片是否缓存在内存中
                .cacheOnDisc()                              // 设置下载的图片是否缓存在磁盘中
                .build();

        /**
         * All four listener callbacks are empty, so the result is the same as displayImage with
         * these options alone.
         */
        private void loadImage(String uri, final ImageView imageView) {
            ImageLoader.getInstance().displayImage(uri, imageView, displayOptions, new ImageLoadingListener() {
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
}
