/*
 * Shows a paged list of food items for one category and suitability value, fetched by POST
 * requests to a remote service. initViews builds the list with a load-more footer, attaches the
 * adapter and sends the first request. Later pages are requested when the footer is tapped, or
 * when the list comes to rest with the footer in view. getTheCategoryList raises mPage and posts
 * the request; its callbacks append the returned items to mCategoryModelListData, refresh the
 * adapter and set the footer's label, spinner and no-data views. CategoryDetailAdapter draws rows
 * from that same list, and tapping a row opens the food detail screen for its item.
 */
package com.android.pwel.pwel.nutritional;

import android.content.res.ColorStateList;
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

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.FoodDetailActivity;
import com.android.pwel.pwel.model.NutritionalCategoryModel;
import com.android.pwel.pwel.model.NutritionalCategoryItemEntity;
import com.android.pwel.pwel.model.NutritionalCategoryItemModel;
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

public class NutriltionalCategoryFragment extends BaseFragment {

    private ListView mCategoryDetailListView;
    private CategoryDetailAdapter mCategoryDetailAdapter;

    /**
     * Footer widgets, assigned in initListFooterView. The label's text also serves as the loading
     * state, because the scroll listener only sends a request while the idle label is shown.
     */
    private TextView mLoadMore;
    private ProgressBar mProgressBar;
    private TextView myTips;
    private TextView right_nodata;
    private TextView nodata;
    private TextView left_nodata;

    /**
     * Last page requested. It is incremented before each request, so the first request sends page
     * 1, and taken back when the request fails.
     */
    private int mPage = 0;

    private List<NutritionalCategoryModel> mCategoryListData = new ArrayList<NutritionalCategoryModel>();

    /**
     * Items drawn by the adapter and read by position in the click listener. When page 1 arrives
     * the list is cleared; each later page is appended.
     */
    private List<NutritionalCategoryItemModel> mCategoryModelListData = new ArrayList<NutritionalCategoryItemModel>();

    /**
     * Static, so every instance of this fragment shares it, and it holds whatever the latest
     * newInstance call set. It is sent as the category parameter.
     */
    private static String mCurrentCategory = null;

    /**
     * Also static and set by newInstance. It is sent as the suitable parameter and stays -1 until
     * newInstance runs.
     */
    private static int mSuitable = -1;

    /**
     * Puts the category and suitability in the static fields, not in the Bundle, which is left
     * empty. They must therefore be set before initViews sends the first request.
     */
    public static BaseFragment newInstance(String category, int suitable) {
        mCurrentCategory = category;
        mSuitable = suitable;
        BaseFragment fragment = new NutriltionalCategoryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nutriltional_category_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The footer is added before setAdapter because older Android versions show a footer only
        // when it is added before the adapter is set.
        mCategoryDetailListView = (ListView) mFragmentView.findViewById(R.id.category_detail_listview);
        mCategoryDetailListView.addFooterView(initListFooterView());
        mCategoryDetailAdapter = new CategoryDetailAdapter();
        mCategoryDetailListView.setAdapter(mCategoryDetailAdapter);

        mCategoryDetailListView.setOnItemClickListener(mCategoryDetailItemClickListener);
        mCategoryDetailListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The footer sits at position getCount(), just after the last item, so
                        // this holds only when the footer is on screen. With 20 items, the last
                        // visible position must be 20. The label check stops a second request
                        // while one is in flight, because the loading label is shown then.
                        if (mLoadMore.getText().equals("加载更多")
                                && mCategoryDetailListView.getLastVisiblePosition() == mCategoryDetailAdapter
                                .getCount()) {
                            myTips.setVisibility(View.GONE);
                            mLoadMore.setText("正在加载");
                            mProgressBar.setVisibility(View.VISIBLE);

                            getTheCategoryList();

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // First request. mPage starts at 0, so this sends page 1.
        getTheCategoryList();

    }

    /**
     * Inflates the load-more footer and keeps its widgets in fields so the request callbacks can
     * update them. The footer starts with its idle label.
     */
    private View initListFooterView() {
        View view = View.inflate(getActivity(), R.layout.listview_load_more_layout, null);

        myTips = (TextView) view.findViewById(R.id.tips);
        mLoadMore = (TextView) view.findViewById(R.id.load_more);
        mLoadMore.setText("加载更多");

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        nodata = (TextView) view.findViewById(R.id.no_data);
        right_nodata = (TextView) view.findViewById(R.id.right_nodata);
        left_nodata = (TextView) view.findViewById(R.id.left_nodata);

        // A tap loads the next page whatever the label says.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTips.setVisibility(View.GONE);
                mLoadMore.setText("正在加载");
                mProgressBar.setVisibility(View.VISIBLE);

                getTheCategoryList();
            }
        });

        return view;
    }

    /**
     * Raises mPage before reading it, so successive calls send pages 1, 2, 3 and so on. The
     * callbacks run later and read the current mPage, not necessarily the value this call sent.
     */
    private void getTheCategoryList() {
        mPage++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "get_shicai_list_by_category");
        params.put("category", mCurrentCategory);
        params.put("page", String.valueOf(mPage));
        params.put("suitable", mSuitable + "");
        params.put("current_version", PWApplication.getApplication().getAppVersion());
        NetworkRequest.post("http://nutrition.example/shicai/", params, NutritionalCategoryItemEntity.class,
                new Response.Listener<NutritionalCategoryItemEntity>() {
                    @Override
                    public void onResponse(NutritionalCategoryItemEntity entity) {
                        // A null list changes nothing, so the footer keeps its loading label and
                        // spinner.
                        List<NutritionalCategoryItemModel> models = entity.getShicai_list();
                        if (models != null) {
                            // A reply that arrives while mPage is 1 or less starts the list
                            // afresh. Page 1 therefore replaces old items, and later pages are
                            // appended.
                            if (mPage <= 1) {
                                mCategoryModelListData.clear();
                            }
                            // A non-empty page is appended and the footer goes back to its idle
                            // label. An empty page is treated as the end: the footer controls are
                            // hidden and the three no-data views are shown.
                            if (models.size() != 0) {
                                mCategoryModelListData.addAll(models);
                                mCategoryDetailAdapter.notifyDataSetChanged();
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
                        // The failed page is asked again by the next tap or scroll.
                        mPage--;
                        // Putting the idle label back lets the scroll check fire again.
                        mLoadMore.setVisibility(View.VISIBLE);
                        mLoadMore.setText("加载更多");
                        myTips.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);

                        Toast.makeText(PWApplication.getApplication(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    final AdapterView.OnItemClickListener mCategoryDetailItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the model straight from the list by position, because the adapter's getItem
            // returns null.
            NutritionalCategoryItemModel model = mCategoryModelListData.get(position);
            FoodDetailActivity.launch(getActivity(), model.getShicai(), model.getImg());

        }
    };

    /**
     * Binds each entry of mCategoryModelListData to a new_item_list row. getItem and getItemId
     * return fixed values, so the code looks items up by position.
     */
    class CategoryDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCategoryModelListData.size();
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
            // Rows are recycled. A view is inflated and its widgets stored in a ViewHolder tag
            // only when convertView is null; otherwise the tagged holder is reused.
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.new_item_list, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.image_nengbuneng = (ImageView) convertView.findViewById(R.id.image_nengbuneng);
                holder.text_nengbuneng = (TextView) convertView.findViewById(R.id.text_nengbuneng);
                holder.gongxiao = (TextView) convertView.findViewById(R.id.gongxiao);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NutritionalCategoryItemModel model = mCategoryModelListData.get(position);
            displayImage(model.getImg(), holder.imageView);
            // Colour state lists for the suitability label. They are loaded from resources on each
            // bind and chosen by the switch below.
            ColorStateList notEat = getContext().getResources().getColorStateList(R.color
                    .jinshi_text_color);
            ColorStateList canEat = getContext().getResources().getColorStateList(R.color.suit_text_color);
            ColorStateList lessEat = getContext().getResources().getColorStateList(R.color.yishi_color);
            ColorStateList little_text_color = getContext().getResources().getColorStateList(R.color
                    .little_text_color);

            // Sets the icon, tip image, label text and colour for suitability 0, 1 or 2. Any other
            // value matches no case, so a recycled row keeps the suitability views of the item it
            // showed before.
            switch (model.getSuitable()) {
                case 0:
                    ImageView imageview = (ImageView) convertView.findViewById(R.id.image_nengbuneng);
                    imageview.setImageResource(R.drawable.can_not_eat_last);
                    ImageView good = (ImageView) convertView.findViewById(R.id.good_eat);
                    good.setImageResource(R.drawable.little_eat_tips);
                    TextView text = (TextView) convertView.findViewById(R.id.text_nengbuneng);
                    text.setText("禁食");
                    text.setTextColor(lessEat);
                    break;
                case 1:
                    ImageView image = (ImageView) convertView.findViewById(R.id.image_nengbuneng);
                    image.setImageResource(R.drawable.little_eat);
                    ImageView less = (ImageView) convertView.findViewById(R.id.good_eat);
                    less.setImageResource(R.drawable.little_eat_tips);
                    TextView lessText = (TextView) convertView.findViewById(R.id.text_nengbuneng);
                    lessText.setTextColor(little_text_color);
                    lessText.setText("少食");
                    break;
                case 2:
                    ImageView last = (ImageView) convertView.findViewById(R.id.image_nengbuneng);
                    last.setImageResource(R.drawable.can_eat_last);
                    TextView suitText = (TextView) convertView.findViewById(R.id.text_nengbuneng);
                    suitText.setText("宜食");
                    suitText.setTextColor(notEat);
                    ImageView great = (ImageView) convertView.findViewById(R.id.good_eat);
                    great.setImageResource(R.drawable.good_eat_tips);
                    break;
            }

            // Name, summary and tag are set on every bind, so a recycled row always shows the
            // current item's text.
            holder.name.setText(model.getShicai());
            holder.content.setText(model.getZhaiyao());
            holder.gongxiao.setText(model.getTag());

            return convertView;
        }
    }

    /**
     * Holds the row widgets found once at inflate time, so getView skips the findViewById calls
     * for them on recycled rows.
     */
    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView content;
        TextView text_nengbuneng;
        TextView gongxiao;
        ImageView image_nengbuneng;
    }

    /**
     * Loads the image asynchronously through the ImageLoader singleton. imageView is final so the
     * listener can switch it to FIT_XY once the bitmap arrives, which stretches the image to fill
     * the view. Start, failure and cancel events are ignored.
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
