/*
 * Shows a paged list of foods to avoid for one symptom, which is passed in through the fragment
 * arguments. The list is loaded from a remote endpoint and extended a page at a time by a footer
 * that reacts to taps and to being scrolled into view. initViews reads the symptom and builds the
 * list, and building the list starts the first request. getSymptomaticList bumps mPage and posts
 * the symptom and page; its callbacks replace or extend mListData and reset the footer. Tapping a
 * row opens that food's detail screen.
 */
package com.android.pwel.pwel.nutritional;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.FoodDetailActivity;
import com.android.pwel.pwel.model.NutritionalItemEntity;
import com.android.pwel.pwel.model.NutritionalItemModel;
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

/**
 * List of foods to avoid for a given symptom.
 */
public class BadEatSymptomaticListFragment extends BaseFragment {
    private static final String EFFECT_KEY = "effect_key";
    /**
     * Argument key under which newInstance stores the symptom and initViews reads it back.
     */
    private static final String SYMPTOMATIC_KEY="symptomatic_key";
    private ListView mListView;
    protected TextView mLoadMore;
    private TextView myTips;
    protected ProgressBar mProgressBar;
    private TextView nodata;
    private TextView left_nodata;
    private TextView right_nodata;
    /**
     * Rows shown by the adapter and read by the click handler; a response for page 1 clears it
     * first, and later pages append.
     */
    protected List<NutritionalItemModel> mListData = new ArrayList<>();
    private SymptomaticListAdapter mListAdapter;
    /**
     * Last page requested. It is incremented before each request, so the first call sends page 1,
     * and taken back when the request fails.
     */
    private int mPage = 0;
    private String mSymptomatic;

    /**
     * Builds the fragment with the symptom in its arguments, where it is read once the views are
     * set up.
     */
    public static Fragment newInstance(String symptomatic) {
        BadEatSymptomaticListFragment fragment = new BadEatSymptomaticListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SYMPTOMATIC_KEY, symptomatic);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_symptomatic_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The symptom must be read before initListView, because that method sends the first
        // request with it as the "zhengzhuang" parameter.
        mSymptomatic = getArguments().getString(SYMPTOMATIC_KEY);
        initListView();
    }

    private void initListView() {
        mListView = (ListView) mFragmentView.findViewById(R.id.listview);
        // The footer goes in before setAdapter, as older platform versions require.
        mListView.addFooterView(initListFooterView());
        mListAdapter = new SymptomaticListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The footer is at position getCount(): with 15 rows, a last visible
                        // position of 15 means the footer is showing. The "加载更多" check keeps a
                        // second request from starting while one shows as loading. After an empty
                        // page the text stays "正在加载", so scrolling stops requesting.
                        if (mLoadMore.getText().equals("加载更多") &&
                                mListView.getLastVisiblePosition() == mListAdapter.getCount()) {
                            myTips.setVisibility(View.GONE);
                            mLoadMore.setText("正在加载");
                            mProgressBar.setVisibility(View.VISIBLE);
                            getSymptomaticList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // The first load runs only after the footer views and adapter exist, because the response
        // callbacks update them.
        getSymptomaticList();
    }

    private View initListFooterView() {
        View footerView = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);
        myTips = (TextView) footerView.findViewById(R.id.tips);
        mLoadMore = (TextView) footerView.findViewById(R.id.load_more);
        mLoadMore.setText("加载更多");
        mProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        nodata = (TextView) footerView.findViewById(R.id.no_data);
        right_nodata = (TextView) footerView.findViewById(R.id.right_nodata);
        left_nodata = (TextView) footerView.findViewById(R.id.left_nodata);
        // A tap requests the next page whatever the footer text says, which also serves as a retry
        // after an error.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTips.setVisibility(View.GONE);
                mLoadMore.setText("正在加载");
                mProgressBar.setVisibility(View.VISIBLE);
                getSymptomaticList();
            }
        });
        return footerView;
    }

    private void getSymptomaticList() {
        // 0 becomes 1 on the first call, so the server sees page 1 first. The response reads mPage
        // when it arrives to decide whether to clear the list.
        mPage++;
        Map<String, String> param = new HashMap<>();
        param.put("action", "get_bad_shicai_list_by_zhengzhuang");
        param.put("zhengzhuang", mSymptomatic);
        param.put("page", String.valueOf(mPage));
        NetworkRequest.post("http://api.example/shicai/",param,
                NutritionalItemEntity.class,
                new Response.Listener<NutritionalItemEntity>() {
                    @Override
                    public void onResponse(NutritionalItemEntity response) {
                        List<NutritionalItemModel> listInfo = response.getShicai_list();
                        // A null list changes nothing here: data, mPage and the footer keep their
                        // current state.
                        if (listInfo != null) {
                            if (mPage <= 1) {
                                mListData.clear();
                            }

                            // A non-empty page is shown and the footer reset to "load more". An
                            // empty page hides the load controls and shows the no-data views,
                            // marking the end of the list.
                            if (listInfo.size() != 0) {
                                mListData.addAll(listInfo);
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
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Restores the footer so a tap or scroll can retry the same page and shows
                        // a short error toast, also once the user has left the screen.
                        mPage--;
                        mLoadMore.setVisibility(View.VISIBLE);
                        mLoadMore.setText("加载更多");
                        myTips.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(PWApplication.getApplication(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Positions map directly onto mListData because the list has no header views; the footer
     * handles its own clicks.
     */
    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NutritionalItemModel shicai = mListData.get(position);
            FoodDetailActivity.launch(getActivity(), shicai.getShicai(), shicai.getImg());
        }
    };

    /**
     * Adapter over mListData; the click handler reads rows from mListData rather than through
     * getItem.
     */
    class SymptomaticListAdapter extends BaseAdapter {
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
            // A recycled row carries its ViewHolder as tag, so child lookups happen only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.nutritional_item_layout, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NutritionalItemModel model = mListData.get(position);
            // Each bind starts a fresh image load, so a recycled row picks up the image for its
            // new position.
            displayImage(model.getImg(), holder.imageView);
            holder.name.setText(model.getShicai());
            holder.content.setText(model.getZhaiyao());
            return convertView;
        }
    }

    /**
     * Child views of one row, kept as its tag.
     */
    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView content;
    }

    /**
     * Loads through the shared ImageLoader instance and switches the view to FIT_XY only once a
     * load completes; the other callbacks do nothing.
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
