/*
 * Shows a two-page message center: a ViewPager whose adapter builds a MineMessageFragment at
 * position 0 and a SystemMessageFragment at position 1, with two tab layouts above it. A tab click
 * moves the pager to the page index stored in that tab's tag. A page selection writes
 * mCurrentIndex and redraws the tab highlight, so tabs and pager stay in step whichever one the
 * user touches. initView wires the pager first, then collects the tabs, then applies selection and
 * click listeners, because both of those steps iterate the collected tab list.
 */
package com.android.pwel.pwel.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseLoginCheckActivity;
import com.android.pwel.pwel.message.MineMessageFragment;
import com.android.pwel.pwel.message.SystemMessageFragment;
import com.android.pwel.pwel.util.AndTools;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:信息中心
 */
public class MineMessageActivity extends BaseLoginCheckActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private ViewPager mPager;
    private CommunityPagerAdapter mPageAdapter;
    private Fragment mCurrentFragment;
    /**
     * Index of the selected page. It starts at 0, so the pager first opens on page 0.
     * onPageSelected writes it, and getItem also writes it as a side effect. changeTabLayoutState
     * reads it to choose the highlighted tab.
     */
    private int mCurrentIndex = 0;

    /**
     * Fragments built by getItem, keyed by page position. It is created lazily on the first
     * getItem call, sized to the number of titles.
     */
    private SparseArray<Fragment> mListFragments;
    /**
     * The length of this array (2) sets the page count, and each entry is a page title. Its order
     * must match MINE_MESSAGE (0) and SYSTEM_MESSAGE (1).
     */
    private final String[] FRAGMENT_TITLES = new String[]{"我的消息", "系统消息"};

    private static final int MINE_MESSAGE = 0;
    private static final int SYSTEM_MESSAGE = 1;

    /**
     * tab标题
     */
    private List<RelativeLayout> mTabLayouts = new ArrayList<RelativeLayout>();

    /**
     * 启动activity
     */
    public static void launch(Context context) {
        // No extras are passed; the page opened is decided by mCurrentIndex, which starts at 0.
        Intent intent = new Intent();
        intent.setClass(context, MineMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_new_message_layout);
        initView();
    }

    private void initView() {
        setActionBarTitle(getString(R.string.mine_message));
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setPageMargin(AndTools.dp2px(this, 1.0F));
        mPager.setPageMarginDrawable(getResources().getDrawable(R.drawable.default_divider));

        mPager.setOnPageChangeListener(new ViewPagerListener());
        // A limit of 4 exceeds the two pages, so once both fragments are created they stay
        // attached rather than being destroyed on swipe.
        mPager.setOffscreenPageLimit(4);
        if (mPageAdapter == null) {
            mPageAdapter = new CommunityPagerAdapter(getSupportFragmentManager());
        }
        mPager.setAdapter(mPageAdapter);
        mPager.setCurrentItem(mCurrentIndex);
        // The tab list must be filled here, before the next two calls, since both loop over
        // mTabLayouts.
        initTabLayouts();
        changeTabLayoutState();
        setTabLayoutListener();
    }

    private void setTabLayoutListener() {
        for (RelativeLayout relativeLayout : mTabLayouts) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in initTabLayouts is the page index. Moving the pager fires
                    // onPageSelected, which updates mCurrentIndex and the tab highlight.
                    int tag = (Integer) relativeLayout.getTag();
                    mPager.setCurrentItem(tag);
                }
            });
        }
    }

    private void changeTabLayoutState() {
        // Only the tab at mCurrentIndex is marked selected, together with its first two children,
        // so selectors on them can restyle. Each tab layout therefore needs at least two children.
        // For example, index 1 selects the second tab and clears the first.
        for (int i = 0; i < mTabLayouts.size(); i++) {
            RelativeLayout relativeLayout = mTabLayouts.get(i);
            if (mCurrentIndex == i) {
                relativeLayout.getChildAt(0).setSelected(true);
                relativeLayout.getChildAt(1).setSelected(true);
                relativeLayout.setSelected(true);
            } else {
                relativeLayout.getChildAt(0).setSelected(false);
                relativeLayout.getChildAt(1).setSelected(false);
                relativeLayout.setSelected(false);
            }
        }
    }

    /**
     * 获取tab titlelayout
     */
    private void initTabLayouts() {
        // Tags 0 and 1 are the pager positions the tabs open, in the same order as
        // FRAGMENT_TITLES.
        RelativeLayout weekLayout = (RelativeLayout) findViewById(R.id.community_week_layout);
        weekLayout.setTag(0);
        RelativeLayout nearbyLayout = (RelativeLayout) findViewById(R.id.community_nearby_layout);
        nearbyLayout.setTag(1);

        mTabLayouts.add(weekLayout);
        mTabLayouts.add(nearbyLayout);
    }


    class ViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step with swipes as well as tab clicks.
            mCurrentIndex = position;
            changeTabLayoutState();

        }
    }


    class CommunityPagerAdapter extends FragmentPagerAdapter {


        /**
         * Holds the fragments currently instantiated by the pager. instantiateItem adds to it and
         * destroyItem removes from it, so it contains only live pages.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment
            // for the position, so each page is normally built once. This method also overwrites
            // mCurrentIndex and mCurrentFragment with the position it builds.
            if (mListFragments == null) {
                mListFragments = new SparseArray<Fragment>(FRAGMENT_TITLES.length);

            }
            switch (position) {
                case MINE_MESSAGE:
                    mCurrentIndex = 0;
                    mCurrentFragment = MineMessageFragment.newInstance();
                    break;
                case SYSTEM_MESSAGE:
                    mCurrentIndex = 1;
                    mCurrentFragment = SystemMessageFragment.newInstance();
                    break;
                default:
                    break;
            }
            /**将fragment保存到sparseArray**/
            mListFragments.append(position, mCurrentFragment);
            return mCurrentFragment;
        }

        @Override
        public int getCount() {
            return FRAGMENT_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return FRAGMENT_TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the fragment the FragmentManager already holds or a
            // new one from getItem; whichever is shown gets recorded here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            // Returns null for a position that is not currently instantiated.
            return registeredFragments.get(position, null);
        }


    }


    /**
     * Empty; the refresh listener interface is implemented with no action.
     */
    @Override
    public void onRefresh() {
    }

}
