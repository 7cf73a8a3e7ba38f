/*
 * Shows one community user's profile page. The id passed to launch() drives a profile request
 * whose answer fills the avatar, the name and the follow button, while three tabs swap the
 * fragment in R.id.fragment_content between that user's timeline, follows and fans. onCreate reads
 * the intent id before finding views, wiring tabs and buttons, requesting the profile and showing
 * the timeline, so every later step sees the id. mIsAttention is shared between the profile and
 * follow responses, which set it through setAttentionView() and setUnAttentionView(), and the
 * click handler, which reads it to choose follow or unfollow. Follows, fans, follow toggling and
 * the collection screen need both login flags, else the login screen opens.
 */
package com.android.pwel.pwel.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.community.fragment.FansFragment;
import com.android.pwel.pwel.community.fragment.FollowsFragment;
import com.android.pwel.pwel.community.fragment.UserTimelineFragment;
import com.android.pwel.pwel.community.utils.popup.PeoplePopWindow;
import com.android.pwel.pwel.model.FollowPeopleModel;
import com.android.pwel.pwel.model.PeopleInformationFeedModel;
import com.android.pwel.pwel.model.PeopleInformationModel;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人信息界面
 */
public class PeopleInformationActicity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the profile user's id, written by launch() and read back by
     * initIntentValue().
     */
    public static final String PEOPLE_ID_KEY = "people_id_key";

    /**
     * Tab indices; each is both the tag set on its tab layout and that tab's position in mTabList.
     */
    public static final int FEED_TAB = 0;
    public static final int ATTENTION_TAB = 1;
    public static final int FANS_TAB = 2;

    private ImageView mBackImg;
    private ImageView mMoreButton;
    private CircleImageView mPeopleImg;
    private TextView mName;
    private TextView mAttention;
    private TextView mCollectTv;
    private LinearLayout mMainLayout;
    /**
     * Read from the intent before any view or request uses it; it is the uid of the profile
     * request, the target_uid of follow calls and the argument to every tab fragment.
     */
    private String mPeopleId;
    /**
     * Stays null until the profile response binds, so the more button does nothing before then.
     */
    private String mPeopleName;

    private List<LinearLayout> mTabList = new ArrayList<>();

    private List<PeopleInformationFeedModel.ResultsBean> mDataList = new ArrayList<>();
    /**
     * Index of the highlighted tab; starts at FEED_TAB to match the timeline fragment that
     * onCreate shows first.
     */
    private int mCurrentIndex = 0;
    private boolean mIsMine = false;
    /**
     * True while the button shows the followed state; a tap sends unfollow when true and follow
     * when false.
     */
    private boolean mIsAttention = false;
    private final DisplayImageOptions mPosterImageOption;


    {
        // Shared by every displayImage() call: a placeholder drawable shows while loading and for
        // an empty URL, and loaded images are cached in memory and on disk.
        mPosterImageOption = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.null_bg)
                .showImageForEmptyUri(R.drawable.null_bg)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }



    /**
     * Opens this screen for the user with the given id, carried under PEOPLE_ID_KEY.
     */
    public static void launch(Context context ,String id){
        Intent intent = new Intent();
        intent.setClass(context,PeopleInformationActicity.class);
        intent.putExtra(PEOPLE_ID_KEY,id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_information_layout);
        initIntentValue();
        initView();
        initEvent();
        // Asynchronous, so the header fills in only when the response arrives, after the tabs are
        // already usable.
        getPeopleInformation();
        // The timeline shows up front, matching the feed tab that changeTabState() has just
        // highlighted.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, UserTimelineFragment.newInstance(mPeopleId)).commit();
    }

    /**
     * Tab切换
     */
    private void setTabLayoutListener() {
        for (final LinearLayout tab: mTabList)  {
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set in initTab() to one of the tab constants, so it maps
                    // straight onto the switch cases.
                    int index = (int) tab.getTag();
                    switch (index) {
                        case FEED_TAB:
                            // Each click builds a new fragment and replaces the container's
                            // content, even when the feed tab is already showing.
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, UserTimelineFragment.newInstance(mPeopleId)).commit();
                            break;
                        case ATTENTION_TAB:
                            // The follows and fans lists need both login flags. Without them the
                            // login screen opens and the content area and tabs are left as they were.
                            if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, FollowsFragment.newInstance(mPeopleId)).commit();
                            } else {
                                LoginActivity.launch(PeopleInformationActicity.this, "PeopleInformationActicity.class");
                                return;
                            }
                            break;
                        case FANS_TAB:
                            if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, FansFragment.newInstance(mPeopleId)).commit();
                            } else {
                                LoginActivity.launch(PeopleInformationActicity.this, "PeopleInformationActicity.class");
                                return;
                            }
                            break;
                    }
                    // Only a tab whose content was shown is highlighted; a login redirect returns
                    // above and leaves the current tab as it was.
                    mCurrentIndex = index;
                    changeTabState();
                }
            });
        }
    }

    /**
     * 改变Tab状态
     */
    private void changeTabState() {
        // The first two children of every tab layout are selected for the current tab and cleared
        // for the others, so each tab needs at least two children.
        for (int i = 0; i < mTabList.size(); i++) {
            LinearLayout tab = mTabList.get(i);
            if (mCurrentIndex == i) {
                tab.getChildAt(0).setSelected(true);
                tab.getChildAt(1).setSelected(true);
            } else {
                tab.getChildAt(0).setSelected(false);
                tab.getChildAt(1).setSelected(false);
            }
        }
    }

    private void initTab() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        LinearLayout attentionLayout = (LinearLayout) findViewById(R.id.attention_layout);
        LinearLayout fansLayout = (LinearLayout) findViewById(R.id.fans_layout);
        mainLayout.setTag(FEED_TAB);
        attentionLayout.setTag(ATTENTION_TAB);
        fansLayout.setTag(FANS_TAB);
        // Keep this order in step with FEED_TAB, ATTENTION_TAB and FANS_TAB, since changeTabState()
        // matches by list position.
        mTabList.add(mainLayout);
        mTabList.add(attentionLayout);
        mTabList.add(fansLayout);
    }

    /**
     * 获取联系人信息
     */
    private void getPeopleInformation(){
        // The token is read from the application at call time, so it reflects the current login.
        String access_token = "&access_token="+PWApplication.getApplication().getUmengToken();
        String uid = "&uid="+mPeopleId;

        String URL = "https://rest.wsq.umeng.com/0/user?ak=YOUR_UMENG_APP_KEY"+access_token+uid;
        NetworkRequest.get(URL, PeopleInformationModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                PeopleInformationModel result = (PeopleInformationModel)response;
                // A null parsed result leaves the header unchanged; a failed request shows the
                // network toast instead.
                if(result!=null){
                    bindPeopleInformation(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                AndTools.showToast(R.string.network_error);
            }
        });
    }

    /**
     * 绑定该联系人信息
     */
    private void bindPeopleInformation(PeopleInformationModel result) {
            // Takes the 240 entry of the icon URLs; the image loads asynchronously with
            // mPosterImageOption.
            displayImage(result.getIcon_url().getValue240(), mPeopleImg);
            mName.setText(result.getName());
            mPeopleName = result.getName();
            // The server's followed flag sets both the button look and mIsAttention, so the next
            // tap sends the opposite request.
            if (result.isHas_followed()){
                setAttentionView();
            }else {
                setUnAttentionView();
            }
    }
    /**
     * 设置图片字
     */
    private void setLeftDrawable(TextView textView,int drawableId) {
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable gets its
        // minimum width and height first.
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * initTab() must run before changeTabState() and setTabLayoutListener(), because both walk
     * mTabList.
     */
    private void initEvent() {
        initRightButton();
        initTab();
        changeTabState();
        setTabLayoutListener();
        mBackImg.setOnClickListener(this);
        mAttention.setOnClickListener(this);
        mMoreButton.setOnClickListener(this);
        mCollectTv.setOnClickListener(this);
    }

    private void initRightButton() {
        // On the user's own profile the collection entry replaces the follow button; on anyone
        // else's the more and follow buttons show.
        if (PWApplication.getApplication().getUmengUid().equals(mPeopleId)) {
            mCollectTv.setVisibility(View.VISIBLE);
            mAttention.setVisibility(View.GONE);
        } else {
            mMoreButton.setVisibility(View.VISIBLE);
            mAttention.setVisibility(View.VISIBLE);
        }

    }

    private void initView() {
        mBackImg = (ImageView) findViewById(R.id.back);
        mMoreButton = (ImageView) findViewById(R.id.more_button);
        mPeopleImg = (CircleImageView) findViewById(R.id.img);
        mName = (TextView) findViewById(R.id.name);
        mAttention = (TextView) findViewById(R.id.attention);
        mCollectTv = (TextView) findViewById(R.id.collect_tv);
        // Used as the parent anchor when the more popup is shown.
        mMainLayout = (LinearLayout) findViewById(R.id.view_hover);
    }

    private void initIntentValue() {
        // getStringExtra gives null when the extra is absent.
        mPeopleId = getIntent().getStringExtra(PEOPLE_ID_KEY);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.attention:
                if (PWApplication.getApplication().getIsUmengLogin() && PWApplication.getApplication().isLogin()) {
                    // The request is chosen from what the button shows, but the response then sets
                    // the view from the server's has_followed value rather than from the request
                    // sent.
                    if (mIsAttention) {
                        setAttention("https://rest.wsq.umeng.com/0/user/unfollow");
                    } else {
                        setAttention("https://rest.wsq.umeng.com/0/user/follow");
                    }
                } else {
                    LoginActivity.launch(this, "PeopleInformationActicity.class");
                }
                break;
            case R.id.more_button:
                // Waits for the profile response, since the popup is built with the user's name.
                if (mPeopleName != null) {
                    PeoplePopWindow peoplePopWindow = new PeoplePopWindow(this, mPeopleId, mPeopleName, "");
                    // The popup is anchored to mMainLayout at the bottom edge with no offset.
                    peoplePopWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.collect_tv:
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    MineCollectActivity.launch(this);
                } else {
                    LoginActivity.launch(this, "PeopleInformationActicity.class");
                }
        }
    }

    /**
     * 设置关注逻辑
     */
    private void setAttention (String url){
        String access_token = "&access_token="+PWApplication.getApplication().getUmengToken();
        // The token goes in the query string and the target user in the POST body.
        final String URL=url+"?"+"ak=YOUR_UMENG_APP_KEY"+access_token;
        Map<String, String> params = new HashMap<>();
        params.put("target_uid", mPeopleId);

        NetworkRequest.post(URL, params, FollowPeopleModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                FollowPeopleModel result = (FollowPeopleModel) response;
                // The view follows the server's answer, and the toast names the resulting state.
                if (result.isHas_followed()){
                    setAttentionView();
                    AndTools.showToast(R.string.yes_attention);
                }else {
                    setUnAttentionView();
                    AndTools.showToast(R.string.no_attention);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                AndTools.showToast(R.string.network_error);
            }
        });
    }

    /**
     * 设置已经关注样式
     */
    private void setAttentionView() {
        // Flag and look are set together so the next tap always matches what the user sees.
        mIsAttention = true;
        mAttention.setText(getString(R.string.yes_attention));
        mAttention.setTextColor(getResources().getColor(R.color.jinchi_color));
        setLeftDrawable(mAttention, R.drawable.people_information_attention);
    }

    /**
     * 设置未关注样式
     */
    private void setUnAttentionView() {
        mIsAttention = false;
        mAttention.setText(getString(R.string.attention));
        mAttention.setTextColor(getResources().getColor(R.color.yishi_color));
        setLeftDrawable(mAttention, R.drawable.people_attention);
    }

    /**
     * 加载图片
     */
    private void displayImage(String imageUrl, ImageView view) {
        // All four loading callbacks are empty, so loading shows only through the view and the
        // options in mPosterImageOption.
        ImageLoader.getInstance().displayImage(imageUrl, view, mPosterImageOption, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
}
