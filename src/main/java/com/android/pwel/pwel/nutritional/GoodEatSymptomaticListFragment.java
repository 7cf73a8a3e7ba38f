/*
 * Pages through a server list of foods recommended for one symptom and shows them with image, name
 * and summary. newInstance stores the symptom in the arguments; initViews reads it, builds the
 * list with a load-more footer and requests the first page. Each request bumps mPage and posts the
 * action, the symptom and the page number. A non-empty reply is appended (replacing old data on
 * page 1), and an empty reply hides the footer's load control and shows the no-data labels.
 * Further pages are requested when scrolling stops with the footer in view while it shows its idle
 * text, or when the footer is tapped; tapping a row opens the food's detail screen.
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

public class GoodEatSymptomaticListFragment extends BaseFragment {
    /**
     * Argument key shared by newInstance and initViews.
     */
    private static final String SYMPTOMATIC_KEY = "symptomatic_key";
    protected List<NutritionalItemModel> mListData = new ArrayList<>();
    private ListView mListView;
    private TextView nodata;
    private TextView left_nodata;
    private TextView right_nodata;
    private SymptomaticListAdapter mListAdapter;
    protected TextView mLoadMore;
    protected ProgressBar mProgressBar;
    private TextView myTips;
    private String mSymptomatic;
    /**
     * Last page requested; starting at 0 makes the first request ask for page 1.
     */
    private int mPage = 0;

    public static Fragment newInstance(String symptomatic) {
        GoodEatSymptomaticListFragment fragment = new GoodEatSymptomaticListFragment();
        Bundle args = new Bundle();
        args.putString(SYMPTOMATIC_KEY, symptomatic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_symptomatic_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mSymptomatic = getArguments().getString(SYMPTOMATIC_KEY);
        initListView();
    }

    private void initListView() {
        mListView = (ListView) mFragmentView.findViewById(R.id.listview);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        mListView.addFooterView(initListFooterView());
        mListAdapter = new SymptomaticListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Checking the idle text keeps a second request from starting while the
                        // footer shows its loading text. The adapter count excludes the footer, so
                        // position getCount() is the footer itself; with 20 rows, the footer is
                        // position 20.
                        if (mLoadMore.getText().equals("加载更多") &&
                                mListView.getLastVisiblePosition() == mListAdapter.getCount() ) {
                            myTips.setVisibility(View.GONE);
                            mLoadMore.setText("正在加载");
                            mProgressBar.setVisibility(View.VISIBLE);
                            getSymptomaticList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        getSymptomaticList();
    }

    private View initListFooterView() {
        final View view = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);
        myTips = (TextView)view.findViewById(R.id.tips);
        mLoadMore = (TextView) view.findViewById(R.id.load_more);
        mLoadMore.setText("加载更多");
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        nodata = (TextView) view.findViewById(R.id.no_data);
        right_nodata = (TextView)view.findViewById(R.id.right_nodata);
        left_nodata = (TextView)view.findViewById(R.id.left_nodata);
        // A footer tap requests the next page whatever the scroll position or current label text.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTips.setVisibility(View.GONE);
                mLoadMore.setText("正在加载");
                mProgressBar.setVisibility(View.VISIBLE);
                getSymptomaticList();
            }
        });
        return view;
    }

    private void getSymptomaticList() {
        // The page number is incremented before the request and rolled back on a network error,
        // so the next attempt asks for the failed page again.
        mPage += 1;
        Map<String, String> params = new HashMap<>();
        // The action name, the symptom from the arguments, and the page number just incremented.
        params.put("action", "get_good_shicai_list_by_zhengzhuang");
        params.put("zhengzhuang", mSymptomatic);
        params.put("page", String.valueOf(mPage));
        NetworkRequest.post("http://api.example/shicai/", params, NutritionalItemEntity.class,
                new Response.Listener<NutritionalItemEntity>() {
                    @Override
                    public void onResponse(NutritionalItemEntity entity) {
                        List<NutritionalItemModel> shicai_list = entity.getShicai_list();
                        // A null list leaves both the data and the footer, still in its loading
                        // state, untouched.
                        if (shicai_list != null) {
                            // Page 1 replaces whatever was shown before; later pages append.
                            if (mPage <= 1) {
                                mListData.clear();
                            }
                            // An empty page is treated as the end of the list: the load control
                            // and tips are hidden and the three no-data labels are shown.
                            if(shicai_list.size() == 0){
                                mLoadMore.setVisibility(View.GONE);
                                myTips.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                                right_nodata.setVisibility(View.VISIBLE);
                                left_nodata.setVisibility(View.VISIBLE);
                            } else{
                                // New items go to the end and the footer returns to its idle text,
                                // which re-enables the scroll trigger.
                                mListData.addAll(shicai_list);
                                mListAdapter.notifyDataSetChanged();
                                mLoadMore.setVisibility(View.VISIBLE);
                                mLoadMore.setText("加载更多");
                                myTips.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPage--;
                        // The footer returns to its idle text so a later scroll to the end or a
                        // tap retries the same page.
                        mLoadMore.setVisibility(View.VISIBLE);
                        mLoadMore.setText("加载更多");
                        myTips.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(PWApplication.getApplication(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView content;
    }

    /**
     * Rows mirror mListData one to one; getItem and getItemId expose nothing, so click handling
     * indexes mListData itself.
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.nutritional_item_layout, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each bind fills image, name and summary from the model, so recycled rows show no
            // stale text.
            NutritionalItemModel model = mListData.get(position);
            displayImage(model.getImg(), viewHolder.imageView);
            viewHolder.name.setText(model.getShicai());
            viewHolder.content.setText(model.getZhaiyao());
            return convertView;
        }
    }

    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The list position is used directly as the mListData index, since the header-less
            // list puts row 0 at position 0.
            NutritionalItemModel model = mListData.get(position);
            FoodDetailActivity.launch(getActivity(), model.getShicai(), model.getImg());
        }
    };

    /**
     * Loads the image through the shared ImageLoader instance. The view is switched to FIT_XY only
     * once loading completes; the other callbacks do nothing, and a recycled view keeps FIT_XY
     * afterwards.
     */
    private void displayImage(final String imageUri, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        });
    }
}
