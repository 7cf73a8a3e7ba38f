/*
 * Shows a category tab strip above a content area with three filter tabs. onCreate sets up the
 * title bar and filters, builds the pager and indicator, then posts a request that fills
 * mCategoryListData. The pager's pages are blank; choosing a tab or a filter replaces the fragment
 * in R.id.content with a NutriltionalCategoryFragment built from the chosen category name and
 * tabType. The category comes from currentPage, the filter from tabType, and the first tab from
 * the static initialPosition set by launch.
 */
package com.android.pwel.pwel.nutritional;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.NutritionalCategoryEntity;
import com.android.pwel.pwel.model.NutritionalCategoryModel;
import com.android.pwel.pwel.search.SearchActivity;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习界面
 */
public class NutriltionalCategoryActivity extends BaseActivity {
    FragmentStatePagerAdapter adapter;
    ViewPager pager;

    TabPageIndicator indicator;

    /**
     * Static, so launch can set it before the activity exists; getCategory reads it once the list
     * arrives, and it holds the value from the latest launch.
     */
    static int initialPosition;

    private List<NutritionalCategoryModel> mCategoryListData = new ArrayList<NutritionalCategoryModel>();
    /**
     * Filter code handed to the content fragment: 0 for jinchi, 1 for shaoshi, 2 for yichi, the
     * default.
     */
    private int tabType = 2;
    /**
     * Set in onPageSelected, which also fires when getCategory moves the pager to a nonzero
     * initialPosition; stays 0 otherwise, so filter taps then use the first category.
     */
    private int currentPage;

    public static void launch(Context context, int position) {
        Intent intent = new Intent();
        intent.setClass(context, NutriltionalCategoryActivity.class);
        initialPosition = position;
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutritional_category_layout);

        // Title and filter listeners come first; findView must run before getCategory because the
        // response callback uses adapter, indicator and pager.
        initViews();
        findView();

        getCategory();


    }

    private void getCategory() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "get_category_list");

        // The error listener is empty, so a failed request leaves the tab strip and content empty.
        NetworkRequest.post("http://api.example/shicai/", params, NutritionalCategoryEntity.class, new Response.Listener<NutritionalCategoryEntity>() {
            @Override
            public void onResponse(NutritionalCategoryEntity nutriltionalCategoryEntity) {
                List<NutritionalCategoryModel> list = nutriltionalCategoryEntity.getCategory_list();
                // Only a non-null, non-empty list replaces the data; anything else leaves the
                // screen unchanged.
                if (list!=null&&list.size() > 0) {
                    mCategoryListData.clear();
                    mCategoryListData.addAll(list);
                    adapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                    // Loads the content for initialPosition directly, because setCurrentItem below
                    // fires no page change when the index is already current, as with 0; an
                    // out-of-range index throws here and is only logged, leaving the content
                    // empty.
                    try {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, NutriltionalCategoryFragment.newInstance(mCategoryListData.get(initialPosition).getCategory(), tabType)).commit();
                    } catch (Exception e) {
                        Log.e("ghj", "eeeeee");
                    }
                    pager.setCurrentItem(initialPosition);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    private void findView() {
        adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Each tab change rebuilds the content for the category at that position with the
                // current filter.
                getSupportFragmentManager().beginTransaction().replace(R.id.content, NutriltionalCategoryFragment.newInstance(mCategoryListData.get(position).getCategory(), tabType)).commit();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // The indicator passes the pager's page events to this listener after setViewPager.
        indicator.setOnPageChangeListener(pageChangeListener);
        indicator.setViewPager(pager);
    }

    /**
     * Supplies the titles and the count for the indicator; its pages are empty fragments. The
     * category content goes into R.id.content with its own fragment.
     */
    class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are placeholders so the pager and indicator have a count and titles.
            return new Fragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String name = mCategoryListData.get(position).getCategory();
            // Upper-casing changes only letters that have case; other titles pass through
            // unchanged.
            return name.toUpperCase();
        }

        @Override
        public int getCount() {

            return mCategoryListData.size();
        }

    }

    private void initViews() {
        initTitleViews();
    }

    private void initTitleViews() {
        setActionBarTitle(getString(R.string.total_list));
        setRightImageResId(R.drawable.titlebar_search);
        setRightImageOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.launch(NutriltionalCategoryActivity.this);
            }
        });


        // These three text views form one filter group, with exactly one showing tab_current after
        // a tap.
        TextView vYichi = (TextView) findViewById(R.id.yichi);
        TextView vJinchi = (TextView) findViewById(R.id.jinchi);
        TextView vShaoshi = (TextView) findViewById(R.id.shaoshi);
        View.OnClickListener listener;
        // One listener serves all three views, choosing the branch by view id; its own fields look
        // up the same views again when it is created.
        vYichi.setOnClickListener(listener = new View.OnClickListener() {
            TextView yichi = (TextView) findViewById(R.id.yichi);
            TextView jinchi = (TextView) findViewById(R.id.jinchi);
            TextView shaoshi = (TextView) findViewById(R.id.shaoshi);

            @Override
            public void onClick(View view) {
                ColorStateList textYichi, textColor;
                // yishi_color marks the chosen filter and jinchi_color the other two; each is
                // applied only if it loaded.
                Resources resource = getBaseContext().getResources();
                textYichi = resource.getColorStateList(R.color.yishi_color);
                textColor = resource.getColorStateList(R.color.jinchi_color);
                switch (view.getId()) {

                    case R.id.jinchi:
                        tabType = 0;
                        // Content is rebuilt only once categories exist; before that a tap just
                        // stores tabType, which getCategory later passes on.
                        if (mCategoryListData.size() > 0) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.content, NutriltionalCategoryFragment.newInstance(mCategoryListData.get(currentPage).getCategory()
                                    , tabType)).commit();
                        }
                        jinchi.bringToFront();
                        jinchi.setBackgroundResource(R.drawable.tab_current);
                        if (textColor != null) {
                            yichi.setTextColor(textColor);
                            shaoshi.setTextColor(textColor);
                        }

                        if (textYichi != null)
                            jinchi.setTextColor(textYichi);
                        // Clearing the others' backgrounds leaves tab_current only on the chosen
                        // view.
                        yichi.setBackgroundResource(0);
                        shaoshi.setBackgroundResource(0);
                        break;
                    case R.id.shaoshi:
                        tabType = 1;
                        if (mCategoryListData.size() > 0) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.content, NutriltionalCategoryFragment.newInstance(mCategoryListData.get(currentPage).getCategory(), tabType)).commit();
                        }
                        shaoshi.bringToFront();
                        shaoshi.setBackgroundResource(R.drawable.tab_current);
                        if (textColor != null) {
                            yichi.setTextColor(textColor);
                            jinchi.setTextColor(textColor);
                        }

                        if (textYichi != null)
                            shaoshi.setTextColor(textYichi);
                        yichi.setBackgroundResource(0);
                        jinchi.setBackgroundResource(0);

                        break;
                    case R.id.yichi:
                        // Back to the default filter; unlike the other branches, its background is
                        // set before the content swap, with the same result.
                        tabType = 2;
                        yichi.setBackgroundResource(R.drawable.tab_current);
                        if (mCategoryListData.size() > 0) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.content, NutriltionalCategoryFragment.newInstance(mCategoryListData.get(currentPage).getCategory(), tabType)).commit();
                        }
                        yichi.bringToFront();
                        if (textYichi != null)
                            yichi.setTextColor(textYichi);
                        if (textColor != null) {
                            jinchi.setTextColor(textColor);
                            shaoshi.setTextColor(textColor);
                        }


                        jinchi.setBackgroundResource(0);
                        shaoshi.setBackgroundResource(0);
                        break;

                }
            }
        });
        vJinchi.setOnClickListener(listener);
        vShaoshi.setOnClickListener(listener);

    }

    private void onFilterViewClick() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
