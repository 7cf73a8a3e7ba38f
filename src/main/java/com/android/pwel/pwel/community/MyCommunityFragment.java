package com.android.pwel.pwel.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.community.fragment.CommunityTimelineFragment;
import com.android.pwel.pwel.community.fragment.HomeTimelineFragment;
import com.android.pwel.pwel.community.fragment.HotFragment;
import com.android.pwel.pwel.community.fragment.TopicListFragment;
import com.android.pwel.pwel.community.activity.CompileActivity;
import com.android.pwel.pwel.community.activity.PeopleInformationActicity;
import com.android.pwel.pwel.community.utils.TapListener;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.profile.MineMessageActivity;
import com.android.pwel.pwel.util.AndTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four community tabs in a ViewPager and shows a dot on the message icon when there are
 * new messages.
 */
public class MyCommunityFragment extends BaseFragment implements OnClickListener {

    /**
     * These are consecutive from 0. They serve as pager positions, as tab layout tags and as
     * indexes into tabLayouts, so all three must stay in the same order.
     */
    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_HOT = TAB_RECOMMEND + 1;
    public static final int TAB_ATTENTION = TAB_HOT + 1;
    public static final int TAB_TOPIC = TAB_ATTENTION + 1;

    private final int[] tabTitleResIds = {R.string.community_recommend_name,
            R.string.community_hot_name, R.string.community_attention_name, R.string.community_topic_name};

    private ImageView compileView;
    private ImageView messageView;
    private ImageView whiteDotView;
    private ImageView myHomeView;

    private List<RelativeLayout> tabLayouts = new ArrayList<RelativeLayout>();

    private ViewPager viewPager;


    private TabPagerAdapter pagerAdapter;

    private TextView titleView;

    private BaseFragment currentFragment;

    private int currentTab = TAB_RECOMMEND;

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(newMessageReceiver);
    }

    private BroadcastReceiver newMessageReceiver;
    private LocalBroadcastManager localBroadcastManager;


    private void registerMessageReceiver() {// 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("new_message_action");
        newMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction() == "new_message_action") {
                    // A missing extra counts as false and hides the dot.
                    boolean hasNewMes = intent.getBooleanExtra("has_new_message", false);
                    if (hasNewMes) {
                        whiteDotView.setVisibility(View.VISIBLE);
                    } else {
                        whiteDotView.setVisibility(View.GONE);
                    }

                }
            }
        };
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(newMessageReceiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycommounity_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) mFragmentView.findViewById(R.id.tv_title);
        viewPager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
        // A 1 dp gap between pages is filled with the divider drawable.
        viewPager.setPageMargin(AndTools.dp2px(getActivity(), 1.0F));
        viewPager.setPageMarginDrawable(R.drawable.default_divider);
        whiteDotView = (ImageView) mFragmentView.findViewById(R.id.white_dot_img);
        messageView = (ImageView) mFragmentView.findViewById(R.id.profile_message_img);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        pagerAdapter = new TabPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 covers every other page of the four, so all tab fragments stay loaded once
        // created.
        viewPager.setOffscreenPageLimit(4);
        messageView.setOnClickListener(this);
        compileView = (ImageView) mFragmentView.findViewById(R.id.compile);
        compileView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Composing needs both login checks to pass. Otherwise the login screen opens with
                // this class name as its origin.
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    CompileActivity.launch(MyCommunityFragment.this.getActivity(), CompileActivity.PUBLISH_ARTICLE);
                } else {
                    Log.e("ghj", "MyCommunityFragment");
                    LoginActivity.launch(MyCommunityFragment.this.getActivity(), "MyCommunityFragment" + ".class");
                }

            }
        });
        setTitleText("\u5708\u5b50");
        initTabViews();
        // This runs after whiteDotView is looked up, because the receiver writes to it.
        registerMessageReceiver();
        // initTabViews must run first, since this and bindTabClicks iterate tabLayouts.
        updateTabSelection();
        bindTabClicks();
        myHomeView = (ImageView) mFragmentView.findViewById(R.id.my_home);
        myHomeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the user's own page needs the same two login checks as composing.
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    PeopleInformationActicity.launch(getActivity(),
                            PWApplication.getApplication().getUmengUid());
                } else {
                    LoginActivity.launch(
                            getActivity(), String.valueOf(getActivity()));
                }
            }
        });
    }

    protected void setTitleText(String title){
        titleView.setText(title);
    }

    private void bindTabClicks() {
        for (final RelativeLayout tabLayout : tabLayouts) {
            AndTools.registerDoubleClickListener(tabLayout, new TapListener() {
                // The tag is read once, when the listener is created, so tags must be set before
                // bindTabClicks runs.
                int tabIndex = (Integer) tabLayout.getTag();

                @Override
                public void onSingleTap(View v) {
                    viewPager.setCurrentItem(tabIndex);
                }

                // Double tap on a list tab asks that list to scroll to the top
                @Override
                public void onDoubleTap(View v) {
                    // Only tabs 0 to 2 (recommend, hot and attention) send scroll-to-top; the tab
                    // index is the list type of its list. The topic tab ignores double taps.
                    if (tabIndex < 3) {
                        LocalBroadcastManager localBroadcastManager =
                                LocalBroadcastManager.getInstance(getActivity());
                        Intent intent = new Intent(
                                "community_list_scrollto_top");
                        intent.putExtra(SCROLL_TO_TOP_KEY, true);
                        intent.putExtra("list_type", tabIndex);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Each tab layout must have at least two children. Both are marked selected on the current tab
     * and unselected on the others.
     */
    private void updateTabSelection() {
        for (int i = 0; i < tabLayouts.size(); i++) {
            RelativeLayout layout = tabLayouts.get(i);
            if (currentTab == i) {
                layout.getChildAt(0).setSelected(true);
                layout.getChildAt(1).setSelected(true);
            } else {
                layout.getChildAt(0).setSelected(false);
                layout.getChildAt(1).setSelected(false);
            }
        }
    }

    /**
     * Layouts are added in TAB_ order, so a layout's list index equals its tag. updateTabSelection
     * relies on this when it compares currentTab with the index.
     */
    private void initTabViews() {
        RelativeLayout layout = (RelativeLayout) mFragmentView
                .findViewById(R.id.community_recomment_layout);
        layout.setTag(TAB_RECOMMEND);
        tabLayouts.add(layout);

        layout = (RelativeLayout) mFragmentView.findViewById(R.id.community_hot_layout);
        layout.setTag(TAB_HOT);
        tabLayouts.add(layout);

        layout = (RelativeLayout) mFragmentView.findViewById(R.id.community_attention_layout);
        layout.setTag(TAB_ATTENTION);
        tabLayouts.add(layout);

        layout = (RelativeLayout) mFragmentView.findViewById(R.id.community_topic_layout);
        layout.setTag(TAB_TOPIC);
        tabLayouts.add(layout);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This re-checks on every resume, so the dot reflects counts changed while the fragment
        // was off screen.
        updateMessageDot();
    }

    /**
     * The dot is hidden only when the application flag is unset and the stored count does not
     * exceed the new one. Otherwise the dot is shown and the flag is set to true. For example,
     * with oldCount 5 and newCount 3, the dot is shown.
     */
    private void updateMessageDot() {
        int newCount = PWApplication.getApplication().getUserMsg();
        int oldCount = PWApplication.getApplication().getUserCount();
        if (!PWApplication.getApplication().hasMessage() && oldCount <= newCount) {
            whiteDotView.setVisibility(View.GONE);
            PWApplication.getApplication().setHasMessage(false);
        } else {
            whiteDotView.setVisibility(View.VISIBLE);
            PWApplication.getApplication().setHasMessage(true);
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case TAB_RECOMMEND:
                    currentTab = TAB_RECOMMEND;
                    currentFragment = CommunityTimelineFragment.newInstance();
                    break;
                case TAB_HOT:
                    currentTab = TAB_HOT;
                    currentFragment = HotFragment.newInstance();
                    break;
                case TAB_ATTENTION:
                    currentTab = TAB_ATTENTION;
                    currentFragment = HomeTimelineFragment
                            .newInstance();
                    break;
                case TAB_TOPIC:
                    currentTab = TAB_TOPIC;
                    currentFragment = TopicListFragment.newInstance();
                    break;
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            // This must match the number of TAB_ constants and tab layouts.
            return 4;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }


        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            updateTabSelection();
            // The compose button is hidden only on the topic tab.
            if (position == TAB_TOPIC) {
                compileView.setVisibility(View.GONE);
            } else {
                compileView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_message_img:
                // The same two login checks as the compose and home buttons.
                if (isLoggedIn()) {
                    MineMessageActivity.launch(getActivity());
                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity"
                    );
                }
                break;
            default:
                break;
        }
    }

    private boolean isLoggedIn() {
        PWApplication application = PWApplication.getApplication();
        return application.isLogin() && application.getIsUmengLogin();
    }

    public static final String SCROLL_TO_TOP_KEY = "scroll_to_top";

    public static final String LOGIN_ORIGIN = "HomeActivity";
}
