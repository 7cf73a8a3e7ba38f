/*
 * Shows a tab pager of lecture categories with a title bar, a tag popup and a new-message dot.
 * initViews finds the views, sets the title, attaches LecturePagerAdapter and the
 * TabPageIndicator, then posts a request whose category names fill mTagList and refresh both. Each
 * tab is a BaseLectureVideoFragment built from one category name, and the pager adapter, the
 * indicator and the popup grid all read mTagList, so a tag's grid position is its page index. The
 * dot follows the application's message counters on resume and local broadcasts in between, with
 * the receiver registered during view setup and unregistered in onDestroy.
 */
package com.android.pwel.pwel.nutritional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.adapter.CommonAdapter;
import com.android.pwel.pwel.adapter.ViewHolder;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.model.LectureVideoTabModel;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.profile.MineMessageActivity;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 营养课堂
 */
public class LectureVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to LoginActivity.launch as the caller name when the message icon is tapped without a
     * login.
     */
    public static final String HOME_ACTIVITY_NAME = "HomeActivity";

    /**
     * Created in initView before initEvent sets it on the pager; fechData's callback notifies it,
     * so that callback relies on initView having run first.
     */
    private LecturePagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private ImageView mTagsImg;
    /**
     * Rebuilt on each opening of the tag popup, over the live mTagList.
     */
    private CommonAdapter<String> mGridViewAdapter;
    /**
     * Starts empty, so the pager has no pages until fechData succeeds. Read on each call by
     * LecturePagerAdapter and handed to each new grid adapter.
     */
    private List<String> mTagList = new ArrayList<>();
    private TextView mTitle;
    private ImageView mWhiteDotImg;
    /**
     * Set in receiver(), which initView calls; onDestroy unregisters through it, so onDestroy
     * expects initView to have run.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private ImageView mProfileMessage;

    protected void setActionBarTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Attached through the indicator in initEvent; all three callbacks are empty, so page changes
     * trigger nothing here.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in receiver(); without it the receiver, which touches
        // mWhiteDotImg, would keep getting broadcasts after this fragment is gone.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * Shows or hides the white dot from local broadcasts sent while this fragment is alive;
     * showNewMessageDot covers the state on resume.
     */
    private void receiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_message_action");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() == "new_message_action") {
                    // A broadcast without the boolean extra reads as false and hides the dot.
                    boolean hasNewMessage = intent.getBooleanExtra("has_new_message", false);
                    if (hasNewMessage) {
                        mWhiteDotImg.setVisibility(View.VISIBLE);
                    } else {
                        mWhiteDotImg.setVisibility(View.GONE);
                    }
                }
            }
        };

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public static void launch(Context context) {
        // Explicit intent with no extras.
        Intent intent = new Intent();
        intent.setClass(context, LectureVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // The ids looked up in initView must all exist in this layout.
        return R.layout.fragment_cook_book_layout;
    }

    @Override
    protected void initViews() {
        // Order matters: initView creates mAdapter and finds the views before initTitle uses
        // mTitle, initEvent wires the adapter and listeners, and fechData's callback notifies
        // them.
        super.initViews();
        initView();
        initTitle();
        initEvent();
        fechData();
    }

    private void fechData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "get_lecture_category_list");

        // Parses the reply into LectureVideoTabModel; the error listener is empty, so a failed
        // request leaves the tabs as they were, which on first load means none.
        NetworkRequest.post("http://api.example/lecture", params, LectureVideoTabModel.class, new Response.Listener<LectureVideoTabModel>() {
            @Override
            public void onResponse(LectureVideoTabModel lectureVideoTabModel) {
                List<String> list=new ArrayList<>();
                // Only status 0 with a non-empty list replaces the tags; an empty list keeps the
                // current tabs.
                if (lectureVideoTabModel.getStatus() == 0) {
                    list = lectureVideoTabModel.getCategory_list();
                    if (list.size() > 0) {
                        // Refills the same list object instead of assigning a new one, since grid
                        // adapters were handed this object and the pager adapter reads the field
                        // on each call.
                        mTagList.clear();
                        mTagList.addAll(list);
                        // The adapter and the indicator are notified separately because the
                        // indicator builds its tab views on its own; with four categories this
                        // gives four tabs, the first selected.
                        mAdapter.notifyDataSetChanged();
                        mIndicator.notifyDataSetChanged();
                        mIndicator.setCurrentItem(0);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    private void initTitle() {
        setActionBarTitle("发现");
    }

    private void initEvent() {
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);
        mIndicator.setVisibility(View.VISIBLE);
        mTagsImg.setOnClickListener(this);
        mProfileMessage.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        showNewMessageDot();
    }

    private void showNewMessageDot() {
        int countUserMsg = PWApplication.getApplication().getUserMsg();
        int oldCountUserMsg = PWApplication.getApplication().getUserCount();
        // The dot shows if the app flag is set or the stored count exceeds the current one, e.g.
        // getUserCount 5 and getUserMsg 3. The result is written back to the flag.
        if (PWApplication.getApplication().hasMessage() || oldCountUserMsg > countUserMsg) {
            mWhiteDotImg.setVisibility(View.VISIBLE);
            PWApplication.getApplication().setHasMessage(true);
        } else {
            mWhiteDotImg.setVisibility(View.GONE);
            PWApplication.getApplication().setHasMessage(false);
        }
    }


    private void initView() {
        // The child fragment manager nests the tab fragments inside this fragment.
        mAdapter = new LecturePagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.pager);
        mIndicator = (TabPageIndicator) mFragmentView.findViewById(R.id.indicator);
        mTagsImg = (ImageView) mFragmentView.findViewById(R.id.show_tags);
        mTitle = (TextView) mFragmentView.findViewById(R.id.tv_title);
        mWhiteDotImg = (ImageView) mFragmentView.findViewById(R.id.white_dot_img);
        mProfileMessage = (ImageView) mFragmentView.findViewById(R.id.profile_message_img);

        // Registering here ties the receiver to view setup; onDestroy is the matching unregister.
        receiver();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_tags:
                showTagsWindow(v);
                break;
            case R.id.profile_message_img:
                // Logged-in users go to their messages; others go to login with HOME_ACTIVITY_NAME
                // as the caller.
                if (isLogin()) {
                    MineMessageActivity.launch(getActivity());
                } else {
                    LoginActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
                }
                break;
        }
    }

    private boolean isLogin() {
        return PWApplication.getApplication().isLogin();
    }

    private void showTagsWindow(View v) {
        // The arrow points up while the popup is open; the dismiss listener below sets it back to
        // down.
        mTagsImg.setImageResource(R.drawable.up_arrow);
        View view = View.inflate(getActivity(), R.layout.activity_show_tags_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.tags_gv);

        mGridViewAdapter = new CommonAdapter<String>(getActivity(), mTagList, R.layout.activity_tags_item_layout) {
            @Override
            public void convert(ViewHolder holder, String tag) {
                holder.setText(R.id.tag_tv, tag);
            }
        };

        gridView.setAdapter(mGridViewAdapter);
        // The focusable flag together with the background drawable set below lets a touch outside
        // the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PoppWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select));
        popupWindow.showAsDropDown(v);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Grid position maps straight to page index because both read mTagList in the same
                // order; tapping the third tag selects page 2.
                mIndicator.setCurrentItem(position);

            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTagsImg.setImageResource(R.drawable.down_arrow);
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created tab fragments in the fragment manager;
     * registeredFragments maps each position to the instance currently attached.
     */
    class LecturePagerAdapter extends FragmentPagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public LecturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment for this position yet; the fragment is
            // built from that category name.
            return BaseLectureVideoFragment.newInstance(mTagList.get(position));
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
            Fragment fragment = (Fragment) super.instantiateItem(
                    container, position);
            // Records the instance super returned, which may be an existing fragment rather than a
            // new one from getItem.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for positions that are not instantiated right now.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }
}
