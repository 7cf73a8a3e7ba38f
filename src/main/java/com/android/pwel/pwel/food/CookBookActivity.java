/*
 * Shows recipe tags as swipeable tabs, one CookBookListFragment page per tag, and lets the user
 * jump to a tag from a popup grid. onCreate builds the views, wires the ViewPager to the
 * TabPageIndicator, then posts a request for the tag list. A successful reply refills mTagList,
 * the one list that the pager adapter, the tab titles and the popup grid all read, so a tab index
 * and a grid index always name the same tag. Until that reply arrives the list is empty and no
 * pages are shown.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.CookBookTagModel;
import com.android.pwel.pwel.search.SearchActivity;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookBookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by TagPagerAdapter and TagGridAdapter; it is cleared and refilled in place, never
     * replaced, so both adapters keep seeing the current tags.
     */
    private List<String> mTagList = new ArrayList<>();
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private TagPagerAdapter mAdapter;
    private ImageView mTagsImg;
    private TagGridAdapter myGridViewAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CookBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_book_layout);
        // Clears the application-wide first-run flag once this screen has been opened.
        if (PWApplication.getApplication().getIsFirst()) {
            PWApplication.getApplication().setFirst(false);
        }
        // Order matters: initView creates mAdapter and looks up the views, initEvent attaches
        // them, and only then is the request sent, so its callback finds the adapter and indicator
        // ready.
        initTitle();
        initView();
        initEvent();
        fechData();
    }

    private void fechData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_caipu_tag_list");
        // Posts action=get_caipu_tag_list and expects the reply to be parsed into a
        // CookBookTagModel, which onResponse then casts to that type.
        NetworkRequest.post("http://service.example/caipu", params, CookBookTagModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleTagList((CookBookTagModel) response);
            }

            /**
             * handle data
             */
            public void handleTagList(CookBookTagModel response) {
                List<String> tagList = new ArrayList<>();
                // The list is replaced only when status is 0 and it holds at least one tag;
                // otherwise the current tabs stay as they are.
                if (response.getStatus() == 0) {
                    tagList = response.getCaipu_tag_list();
                    if (tagList.size() > 0) {
                        mTagList.clear();
                        mTagList.addAll(tagList);
                        //notify data changed
                        mAdapter.notifyDataSetChanged();
                        // The indicator keeps its own tab views, so it has to be told about the
                        // change as well as the pager adapter; it then selects the first tag.
                        mIndicator.notifyDataSetChanged();
                        mIndicator.setCurrentItem(0);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void initTitle() {
        setActionBarTitle(getString(R.string.discovery_name4));
        setRightImageResId(R.drawable.titlebar_search);
        setRightImageOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start to search activity
                SearchActivity.launch(CookBookActivity.this);
            }
        });
    }

    private void initEvent() {
        // The adapter must be set on the pager before the indicator is bound to it, because the
        // indicator builds its tabs from the pager's adapter.
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        // The page listener is registered on the indicator, which has taken over as the pager's
        // listener.
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);
        mIndicator.setVisibility(View.VISIBLE);
        mTagsImg.setOnClickListener(this);
    }

    private void initView() {
        mAdapter = new TagPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mTagsImg = (ImageView) findViewById(R.id.show_tags);
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    class TagPagerAdapter extends FragmentPagerAdapter {
        /**
         * Maps each position to the fragment currently attached there, so getFragment can return
         * the live page; it returns null for positions not instantiated.
         */
        SparseArray<Fragment> fragments = new SparseArray();

        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment for this position yet; the page
            // is created for the tag at the same index.
            return CookBookListFragment.newInstance(mTagList.get(position));
        }

        @Override
        public int getCount() {
            return mTagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTagList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back an existing fragment instead of calling getItem, so the
            // map records whatever it returns.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped from the map before the superclass detaches it, so getFragment never returns
            // a destroyed page.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the tag toggle icon is handled here.
        switch (v.getId()) {
            case R.id.show_tags:
                showTagsWindow(v);
                break;
        }
    }

    private void showTagsWindow(View view) {
        // The arrow points up while the popup is open; the dismiss listener below puts it back.
        mTagsImg.setImageResource(R.drawable.up_arrow);
        View contentView = View.inflate(this, R.layout.activity_show_tags_layout, null);
        final GridView gridView = (GridView) contentView.findViewById(R.id.tags_gv);
        // Built on mTagList itself, so grid position N is the same tag as pager position N.
        myGridViewAdapter = new TagGridAdapter(mTagList);
        gridView.setAdapter(myGridViewAdapter);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's own views.
                return false;
            }
        });
        // A background drawable is set so the popup can be dismissed by a touch outside it or by
        // the back key on older platform versions.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_select));
        popupWindow.showAsDropDown(view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindow.dismiss();
                // Dismisses first, then moves the indicator (and with it the pager) to the chosen
                // tag; for example, tapping the third grid cell selects tab index 2.
                mIndicator.setCurrentItem(position);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every way the popup closes, whether by an item tap, the back key or an
                // outside touch, so the arrow is always restored.
                mTagsImg.setImageResource(R.drawable.down_arrow);
            }
        });
    }

    class TagGridAdapter extends BaseAdapter {

        private List<String> tags = new ArrayList<>();

        public TagGridAdapter(List<String> tagList) {
            // Keeps the list it is given, not a copy, so later changes to mTagList show up here.
            this.tags = tagList;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(CookBookActivity.this, R.layout.activity_tags_item_layout, null);
            }
            TextView tagsTv = CommonViewHolder.get(convertView, R.id.tag_tv);
            tagsTv.setText(tags.get(position));
            return convertView;
        }
    }
}
