/*
 * Runs the "me" tab. It switches between a login prompt and the user's details, shows a white dot
 * for unread messages and sends each tap to another screen. onResume refreshes the dot. When the
 * application-wide changed flag is set, or more than a day has passed since the stored fetch time,
 * it posts get_profile. upData copies the reply into fields, the views, the shared UserProfile and
 * the saved province/city/district. If the server's pre-production value falls below a fixed
 * cutoff, the locally stored value is uploaded rather than overwritten. initViews binds the views
 * and registers a local receiver for new-message broadcasts, and onDestroy unregisters it.
 */
package com.android.pwel.pwel.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.model.ProfileEntity;
import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.photoview.SimpleSampleActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response.ErrorListener;
import com.android.pwel.pwel.volley.Response.Listener;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ProfileFragment extends BaseFragment implements OnClickListener {
    public static final String HOME_ACTIVITY_NAME = "HomeActivity";

    private RelativeLayout mNoLoginLayout;
    private RelativeLayout mPeopleInformationLayout;
    private RelativeLayout mMineHealthLayout;
    private RelativeLayout mSettingLayout;
    private RelativeLayout mChangeBabyTimeLayout;

    private RoundImageView mPeopleImg;
    private ImageView mProfileMessage;
    private ImageView mWhiteDotImg;

    /**
     * Filled only from a non-empty server list; a null or empty list leaves the previous contents
     * in place.
     */
    private ArrayList<String> mZhengzhuangList = new ArrayList<String>();
    private ArrayList<String> mZhengzhuangUrl = new ArrayList<String>();

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Cached profile values, later handed to AccountManagementActivity and the photo viewer; they
     * stay empty or zero until the first successful fetch.
     */
    private String mPeopleName = "";
    private String mPeopleImgUrl = "";
    private String mWeixinUid = "";
    private String mWeiboUid = "";
    private String mQqUid = "";
    private String mPhoneNum = "";
    private String mAddress = "";
    private int mMessageNum = 0;
    private int mPeopleId;
    private double mProductionNum;
    private double mBirthdayNum;

    // 标题
    private TextView mTitle;
    // 登陆
    private TextView mProfileLoginTv;
    // 名字
    private TextView mPeopleNameTv;
    // 孕期周数
    private TextView mBabyWeekNumTv;
    // 预产期时间
    private TextView mProductionTimeTv;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Shows a stub drawable while loading and a placeholder when the URL is empty, caching in
     * memory and on disc.
     */
    private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg_shape)
            .showImageForEmptyUri(R.drawable.null_bg)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile_layout;
    }
    /**
     * 每次进入信息中心有判断一下 ，上次时间和现在时间
     */
    @Override
    public void onResume() {
        super.onResume();
        showNewMessageDot();
        // Seconds since the epoch, the same unit that is stored back with setProfileTime below.
        long nowTime = System.currentTimeMillis() / 1000;
        long proTime = PWApplication.getApplication().getProfileTime();
        // Example: proTime = 1000 and nowTime = 87401 gives 86401 > 86400, so a fetch happens; at
        // exactly 86400 it does not.
        if (PWApplication.getApplication().getProChanged() || nowTime
                - proTime > 24 * 60 * 60) {
            fetchData();
            // The flag and timestamp are reset when the request is sent, not when it succeeds, so
            // after a failed fetch the next one waits for another change or another day.
            PWApplication.getApplication().setProChanged(false);
            PWApplication.getApplication().setProfileTime(nowTime);
        }

    }
    /**
     * Hides the dot only when no message is flagged and the user count is not above the stored
     * message count. Example: count 5, userCount 6 shows it. The result is written back as the
     * flag, so a visible dot stays visible on later resumes until the application state changes.
     */
    private void showNewMessageDot() {
        int count = PWApplication.getApplication().getUserMsg();
        int userCount = PWApplication.getApplication().getUserCount();
        boolean msg = PWApplication.getApplication().hasMessage();
        if (!msg && userCount <= count) {
            mWhiteDotImg.setVisibility(View.GONE);
            PWApplication.getApplication().setHasMessage(false);
        } else {
            mWhiteDotImg.setVisibility(View.VISIBLE);
            PWApplication.getApplication().setHasMessage(true);
        }
    }
    @Override
    protected void initViews() {
        super.initViews();

        mNoLoginLayout = (RelativeLayout) mFragmentView.findViewById(R.id.no_login_layout);
        mPeopleInformationLayout = (RelativeLayout) mFragmentView.findViewById(R.id.people_information_layout);
        mMineHealthLayout = (RelativeLayout) mFragmentView.findViewById(R.id.mine_health_layout);
        mSettingLayout = (RelativeLayout) mFragmentView.findViewById(R.id.setting_layout);
        mChangeBabyTimeLayout = (RelativeLayout) mFragmentView.findViewById(R.id.change_production_time_layout);

        mPeopleImg = (RoundImageView) mFragmentView.findViewById(R.id.people_img);
        mProfileMessage = (ImageView) mFragmentView.findViewById(R.id.profile_message_img);
        mWhiteDotImg = (ImageView) mFragmentView.findViewById(R.id.white_dot_img);

        mTitle = (TextView) mFragmentView.findViewById(R.id.tv_title);
        mProfileLoginTv = (TextView) mFragmentView.findViewById(R.id.profile_login_tv);
        mPeopleNameTv = (TextView) mFragmentView.findViewById(R.id.people_name_tv);
        mBabyWeekNumTv = (TextView) mFragmentView.findViewById(R.id.baby_week_num_tv);
        mProductionTimeTv = (TextView) mFragmentView.findViewById(R.id.production_time_tv);
        // 设置标题
        setActionBarTitle(getString(R.string.profile));
        // Both calls need the views bound above; a receiver is registered each time initViews
        // runs.
        initEvents();
        registerMessageReceiver();
    }

    protected void setActionBarTitle(String title) {
        mTitle.setText(title);
    }

    private void registerMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_message_action");
        // Shows the dot when has_new_message is true and hides it otherwise, since the extra
        // defaults to false. It does not touch the application's hasMessage flag, so the next
        // onResume recomputes the dot from that state.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction() == "new_message_action") {
                    if (intent.getBooleanExtra("has_new_message", false)) {
                        mWhiteDotImg.setVisibility(View.VISIBLE);
                    } else
                        mWhiteDotImg.setVisibility(View.GONE);

                }
            }
        };
        // Kept in a field so onDestroy unregisters through the same manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void fetchData() {

        // Only the action parameter is sent.
        Map<String, String> postParams = new Hashtable<String, String>();
        postParams.put("action", "get_profile");

        Listener<ProfileEntity> responseListener = new Listener<ProfileEntity>() {

            @Override
            public void onResponse(ProfileEntity response) {
                // upData uses getString and the views, so a reply that arrives after the fragment
                // is detached is dropped.
                if (isAdded()) {
                    upData(response);
                }
            }

        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        };
        NetworkRequest.post("https://app-api.example/account/modify/", postParams,
                ProfileEntity.class, responseListener, errorListener);
    }

    /**
     * The whole update requires both a current UserProfile and status 0. Otherwise only the
     * due-date text is refreshed, and only if a profile exists.
     */
    private void upData(ProfileEntity entity) {
        UserProfile userProfile = PWApplication.getApplication().getCurrentUserProfile();

        if (userProfile != null && entity.getStatus() == 0) {
            ArrayList<String> zhengzhuang_list = entity.getZhengzhuang_list();
            ArrayList<String> zhengzhuang_url_list = entity.getZhengzhuang_url_list();
            if (zhengzhuang_list != null && zhengzhuang_list.size() > 0) {
                mZhengzhuangList.clear();
                mZhengzhuangList.addAll(zhengzhuang_list);
            }
            if (zhengzhuang_url_list != null && zhengzhuang_url_list.size() > 0) {
                mZhengzhuangUrl.clear();
                mZhengzhuangUrl.addAll(zhengzhuang_url_list);
            }
            mPeopleName = entity.getUsername();
            mPeopleImgUrl = entity.getImg();
            mPeopleId = entity.getId();
            mWeiboUid = entity.getWeibo_uid();
            mWeixinUid = entity.getWeixin_uid();
            mQqUid = entity.getQq_uid();
            mPhoneNum = entity.getPhone();
            mProductionNum = entity.getPre_production();
            mBirthdayNum = entity.getBirthday();
            mMessageNum = entity.getNotice_number();

            // Built only when all three parts are present, for example "A-B-C"; otherwise the
            // previous address is kept. Each non-null part is still saved on its own.
            if (entity.getProvince() != null && entity.getCity() != null
                    && entity.getDistrict() != null) {
                mAddress = entity.getProvince() + "-" + entity.getCity() + "-"
                        + entity.getDistrict();
            }
            if (entity.getProvince() != null)
                PWApplication.getApplication().saveMyProvince(entity.getProvince());
            if (entity.getCity() != null)
                PWApplication.getApplication().saveMyCity(entity.getCity());
            if (entity.getDistrict() != null)
                PWApplication.getApplication().saveMyDistrict(entity.getDistrict());
            AndTools.displayImage(mPosterImageOption, mPeopleImgUrl, mPeopleImg);
            mPeopleNameTv.setText(mPeopleName);
            // The week number is formatted into the baby_week_num string resource, and the view is
            // made visible only after a successful fetch.
            mBabyWeekNumTv.setText(getString(R.string.baby_week_num,entity.getWeek()));
            mBabyWeekNumTv.setVisibility(View.VISIBLE);
            userProfile.setPhone(mPhoneNum);
            userProfile.setNick(mPeopleName);
            userProfile.setAvatar(mPeopleImgUrl);
            userProfile.setId(mPeopleId);
            userProfile.setFuwei(entity.getFuwei());
            userProfile.setTizhong(entity.getTizhong());
            mProductionNum = entity.getPre_production();
            // 服务器的预产期无效时，上传本地保存的预产期
            if (mProductionNum<976594332){
                uploadPreProduction(userProfile.getPre_production());
            }else{
            userProfile.setPre_production(mProductionNum);
            }
            // Unlike mZhengzhuangList, the profile takes the entity's list as is, including null
            // or empty.
            userProfile.setZhengzhuang_list(entity.getZhengzhuang_list());
            PWApplication.getApplication().saveUserProfile(userProfile);
        }

        // 设置预产期时间
        if (userProfile != null) {
            // Shows whichever value the branch above left in the profile: the server's or the
            // local one.
            mProductionTimeTv.setText(AndTools.getStrTime(userProfile.getPre_production()));
        }

    }

    private void initEvents() {
        // The login state is read once, when views are set up, to choose which layout shows. All
        // listeners lead to onClick below.
        if (isLogin()) {
            mNoLoginLayout.setVisibility(View.GONE);
            mPeopleInformationLayout.setVisibility(View.VISIBLE);
        } else {
            mNoLoginLayout.setVisibility(View.VISIBLE);
            mPeopleInformationLayout.setVisibility(View.GONE);
        }
        mNoLoginLayout.setOnClickListener(this);
        mPeopleInformationLayout.setOnClickListener(this);
        mMineHealthLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mPeopleImg.setOnClickListener(this);
        mProfileMessage.setOnClickListener(this);
        mProfileLoginTv.setOnClickListener(this);
        mChangeBabyTimeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most targets need a login and otherwise open LoginActivity with HOME_ACTIVITY_NAME; the
        // login text and settings open whatever the state.
        switch (v.getId()) {
        case R.id.people_img:
            if (isLogin()) {
                SimpleSampleActivity.launch(getActivity(), mPeopleImgUrl);
            } else {
                LoginActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
            }
            break;
        case R.id.profile_login_tv:
            LoginActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
            break;
        case R.id.people_information_layout:
            if (isLogin()) {
                AccountManagementActivity.launch(getActivity(),mWeiboUid, mQqUid, mWeixinUid, mPhoneNum, mBirthdayNum, mAddress);
            } else {
                LoginActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
            }
            break;
        case R.id.change_production_time_layout:
            if (isLogin()) {
                // Read from the shared profile at tap time rather than from mProductionNum, so a
                // locally kept value is what the picker starts with.
                double preProduction =PWApplication.getApplication().getCurrentUserProfile().getPre_production();
                // Request code 10022 marks the date picker's result.
                DatePickerActivity.launchForResult(getActivity(), 10022, AndTools.getStrTime(preProduction));
            } else {
                LoginActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
            }
            break;
        case R.id.mine_health_layout:
            if (isLogin()) {
                PeoPleHeathActivity.launch(getActivity());
            } else {
                LoginActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
            }
            break;
        case R.id.setting_layout:
            SettingsActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
            break;
        case R.id.profile_message_img:
            if (isLogin()) {
                MineMessageActivity.launch(getActivity());
            } else {
                LoginActivity.launch(getActivity(), HOME_ACTIVITY_NAME);
            }

            break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver, so the receiver stops receiving once the fragment is
        // destroyed.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    private boolean isLogin() {
        return PWApplication.getApplication().isLogin();
    }
    /**
     * Fire-and-forget: both the reply and any error are ignored.
     */
    public void uploadPreProduction(double preProduction) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("action", "set_pre_production");
        // String concatenation uses Double's text form, which switches to E notation at 10^7 and
        // above; 1.5e9, for example, becomes "1.5E9".
        postParams.put("pre_production", ""+preProduction);
        Listener<ProfileEntity> responseListener = new Listener<ProfileEntity>() {

            @Override
            public void onResponse(ProfileEntity entity) {
            }
        };
        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        NetworkRequest.post("https://app-api.example/account/profile/", postParams, ProfileEntity.class,
                responseListener, errorListener);

    }

}
