/*
 * Drives the home screen: three POST requests fill a score header, a list of recorded foods and a
 * pregnancy-week card, and taps lead to other screens or to login. fetchData resets a shared
 * counter to three and sends all three requests. Each response or error lowers the counter by one,
 * and the pull-to-refresh spinner stops once it reaches zero. The header score is animated by
 * ProgressThread, which steps mCurrentProgress toward mTotalProgress on a background thread and
 * posts background-change keys to BackgroundHandler. Location lookup starts with the views and
 * stops in onDestroy.
 */
package com.android.pwel.pwel;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.CookBookActivity;
import com.android.pwel.pwel.food.PregnancyKnowledgeActivity;
import com.android.pwel.pwel.location.LocationListener2;
import com.android.pwel.pwel.location.LocationManager2;
import com.android.pwel.pwel.model.CookBookModel;
import com.android.pwel.pwel.model.FuweiEntity;
import com.android.pwel.pwel.model.HistoryDetailModel;
import com.android.pwel.pwel.model.MealFoodList;
import com.android.pwel.pwel.model.MealList;
import com.android.pwel.pwel.model.MealListModel;
import com.android.pwel.pwel.model.NutriListModel;
import com.android.pwel.pwel.model.TizhongEntity;
import com.android.pwel.pwel.model.WeekEntity;
import com.android.pwel.pwel.newhome.NutriActivity;
import com.android.pwel.pwel.newhome.TodayEatActivity;
import com.android.pwel.pwel.nutritional.LectureVideoActivity;
import com.android.pwel.pwel.nutritional.NutriltionalCategoryActivity;
import com.android.pwel.pwel.nutritional.NutritionalSupplementsActivity;
import com.android.pwel.pwel.nutritional.SymptomActivity;
import com.android.pwel.pwel.photoview.SimpleSampleActivity;
import com.android.pwel.pwel.profile.ChangePeopleHealthNumActivity;
import com.android.pwel.pwel.profile.EatHistoryActivity;
import com.android.pwel.pwel.profile.EatHistoryFoodDetailActivity;
import com.android.pwel.pwel.profile.FoodAnalyseDetailActivity;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.search.SearchActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.CustomView;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.baidu.mobads.AdView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * All of the fragment's own buttons are handled through one switch in onClick, and a swipe on the
 * refresh layout reloads through onRefresh.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView searchImageView;

    private CustomView mCustomView;

    private static String nutriListKey = "Key";

    private FloatingActionButton mActionButtonAddFood;
    private FloatingActionButton mActionButtonWeight;
    private FloatingActionButton mActionButtonFuwei;
    private FloatingActionsMenu mFloatingActionsMenu;

    /**
     * Holds the last successful location fix, which the location listener fills and also saves to
     * the application object. On failure the two coordinates become LOCATION_FAIL_VALUE, while
     * mAddress keeps its previous value.
     */
    public String mAddress;
    public double mLatitude;
    public double mLongitude;
    /**
     * Marks both coordinates after a failed fix. -1000 lies outside the valid latitude range of
     * ±90 and the longitude range of ±180, so it cannot be mistaken for a real position.
     */
    private static final int LOCATION_FAIL_VALUE = -1000;
    private LocationManager2 mLocationManager;

    /**
     * Score currently drawn on mCustomView. It is not reset between refreshes, so ProgressThread
     * animates from the previous score to the new one, up or down.
     */
    private int mCurrentProgress = 0;
    /**
     * Target score from the header response. ProgressThread counts toward it, and
     * updateHeaderBackground picks the score text from it.
     */
    private int mTotalProgress;
    private BackgroundHandler mBackgroundHandler;
    private ProgressThread mProgressThread;

    private RelativeLayout mHeaderLayout;
    private RelativeLayout mFoodListTitleLayout;
    private LinearLayout mOpenListLayout;
    private TextView mLookFoodTv;
    private ListView mFoodListView;
    private TextView mHeaderLeftTv;
    private TextView mHeaderCenterTv;
    private TextView mHeaderRightTv;
    private TextView mOpenTv;
    private TextView mHeaderNullFood;


    private RelativeLayout mFoodElementLayout; //营养素
    private RelativeLayout mFoodNutritionLayout; //营养补充
    private RelativeLayout mFoodSymptomLayout;
    private RelativeLayout mFoodListLayout; //营养食谱

    private TextView mFoodListLoginTv;

    /**
     * Meals as the server returned them. mMealFoodLists holds their foods flattened into one list,
     * which the adapter and item clicks index by position.
     */
    private List<MealList> mMealLists = new ArrayList<>();
    private List<MealFoodList> mMealFoodLists = new ArrayList<>();
    private FoodListAdapter mFoodAdapter = new FoodListAdapter();
    /**
     * Number of rows the food list shows. It is kept apart from mMealFoodLists.size() so the list
     * can collapse to DEFAULT_DISPLAY_ITEM_COUNT rows.
     */
    private int mListItemCount = 0;
    private static final int NULL_COUNT = 0;
    private static final int DEFAULT_DISPLAY_ITEM_COUNT = 3;
    /**
     * The pre_production value the screen was last loaded with; onResume compares it with the
     * profile to decide whether to refresh.
     */
    private double mPreProduction = 0;


    private RelativeLayout mLaunchPkLayout;

    private View mBgView;

    private ScrollView mScrollView;
    private LinearLayout mHeaderContainer;

    private TextView mWeekContent;
    private ImageView mWeekImage;

    private TextView mWeekTitle;

    /**
     * Nutrient entries from the header response, handed on to NutriActivity.
     */
    private ArrayList<NutriListModel> nutriList = new ArrayList<NutriListModel>();
    /**
     * Day value from the meal response, passed to the analysis and food-detail screens; it stays 0
     * until that response arrives.
     */
    private int daytime = 0;

    /**
     * Pregnancy week and day from the week response. dayDigits and weekDigits record how many
     * digits each number has, so the title's red spans can be placed.
     */
    private int weekNum = 0;
    private int dayNum = 0;
    private int dayDigits = 0;
    private int weekDigits = 0;
    //广告view
    private AdView mAdView;

    private TextView mDay;
    private TextView mMonth;
    private TextView mWeek;

    private LinearLayout mLoginLayout;
    /**
     * Requests still outstanding in the current fetch; it is read and lowered only through the
     * synchronized helpers.
     */
    private int mNetworkCount = 3;
    private static final int DEFAULT_NETWORK_COUNT = 3;


    /**
     * Image options shared by displayImage: null_bg is shown while loading or for an empty URI,
     * and images are cached in memory and on disk.
     */
    private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder()//定义显示的图片的样式
            .showStubImage(R.drawable.null_bg)//在加载的时候显示的图片
            .showImageForEmptyUri(R.drawable.null_bg)//设置图片Uri为空的时候显示的图片
            .cacheInMemory()
            .cacheOnDisc()
            .build();

    /**
     * Creates the fragment with an empty argument bundle, so later getArguments calls return a
     * bundle rather than null.
     */
    public static BaseFragment newInstance(Activity activity) {
        BaseFragment f = new HomeFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Location starts first, separately from the network loads; its results arrive in the
        // listener set up in initLocationManager.
        initLocationManager();//定位数据
        startLocate();
        mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The spinner shows at once and stays on until checkFetchDataProgress sees all three
        // requests finish.
        mSwipeRefreshLayout.setRefreshing(true);
        // Created here so it is bound to this thread's looper; ProgressThread posts background
        // changes through it.
        mBackgroundHandler = new BackgroundHandler();
        mProgressThread = new ProgressThread();

        mDay = (TextView) mFragmentView.findViewById(R.id.date);
        mMonth = (TextView) mFragmentView.findViewById(R.id.yuefen);
        mWeek = (TextView) mFragmentView.findViewById(R.id.xingqi);

        mLoginLayout = (LinearLayout) mFragmentView.findViewById(R.id.people_message_layout);

        mHeaderContainer = (LinearLayout) mFragmentView.findViewById(R.id.Mlayout);
        mScrollView = (ScrollView) mFragmentView.findViewById(R.id.mScrollView);
        // initHeaderView assigns mHeaderLayout, mCustomView and the food-list views, so it has to
        // run before the code below and before any request callback uses them.
        mHeaderContainer.addView(initHeaderView());

        mActionButtonAddFood = (FloatingActionButton) mFragmentView.findViewById(R.id.action_c);
        mActionButtonWeight = (FloatingActionButton) mFragmentView.findViewById(R.id.action_a);
        mActionButtonFuwei = (FloatingActionButton) mFragmentView.findViewById(R.id.action_b);
        mFloatingActionsMenu = (FloatingActionsMenu) mFragmentView.findViewById(R.id.multiple_actions);
        mFoodElementLayout = (RelativeLayout) mFragmentView.findViewById(R.id.food_element_layout);
        mFoodNutritionLayout = (RelativeLayout) mFragmentView.findViewById(R.id.food_nutrition_layout);
        mFoodSymptomLayout = (RelativeLayout) mFragmentView.findViewById(R.id.food_symptom_layout);
        mFoodListLayout = (RelativeLayout) mFragmentView.findViewById(R.id.food_list_layout);
        searchImageView = (ImageView) mFragmentView.findViewById(R.id.img_search);
        mBgView = mFragmentView.findViewById(R.id.button_bg);

        // Replaces the menu's own expand-button handler so the dim background view toggles
        // together with the menu.
        mFloatingActionsMenu.findViewById(R.id.fab_expand_menu_button).setOnClickListener(new View.OnClickListener() {
            public long lastClickTime = 0;//记录第一次点击时的毫秒数

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();//获取当前毫秒数
                // A tap within 300 ms of the last accepted one is ignored, which keeps the
                // background and the menu in step. For example, taps at 1000 and 1200 ms toggle
                // only once.
                if (now - lastClickTime > 300) {
                    lastClickTime = now; //将当前毫秒数赋值给记录时间的变量
                    mBgView.setVisibility(mBgView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    mFloatingActionsMenu.toggle();
                }

            }
        });
        mActionButtonAddFood.setOnClickListener(this);
        mActionButtonWeight.setOnClickListener(this);
        mActionButtonFuwei.setOnClickListener(this);
        mBgView.setOnClickListener(this);


        mFoodElementLayout.setOnClickListener(this);
        mFoodNutritionLayout.setOnClickListener(this);
        mFoodSymptomLayout.setOnClickListener(this);
        mFoodListLayout.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        mFragmentView.findViewById(R.id.video_layout).setOnClickListener(this);

        // Records the pre_production the first load uses, so onResume refreshes only when the
        // value later moves by more than 1.0.
        if (null != PWApplication.getApplication().getCurrentUserProfile()) {
            mPreProduction = PWApplication.getApplication().getCurrentUserProfile().getPre_production();
        }
        mLaunchPkLayout = (RelativeLayout) mFragmentView.findViewById(R.id.launch_pk);
        mLaunchPkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // weekNum is 0 until the week response has been handled.
                PregnancyKnowledgeActivity.launch(getActivity(), String.valueOf(weekNum));


            }
        });

        // Sets the default header background before any score arrives.
        mHeaderLayout.setBackgroundResource(R.drawable.home_header_top_bg_shape);

        // Logged-out users get the empty score text and a login prompt in place of the food list.
        // The requests themselves go out from fetchData.
        if (isLogin()) {
            mFoodListLoginTv.setVisibility(View.GONE);
        } else {
            mHeaderNullFood.setVisibility(View.GONE);
            mCustomView.setText(getString(R.string.scoreValue_null));
            mFoodListLoginTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取笔记数据
     */
    private void getFoodListDatas() {

        // The request carries only the action. The response's daytime is kept for the detail
        // screens, and a non-empty meal list replaces the stored meals.
        Map<String, String> paramsMap = new Hashtable<String, String>();
        paramsMap.put("action", "getMealInfo");

        NetworkRequest.post("https://api.dietapp.example/dietRecord", paramsMap, MealListModel.class,
                new Response.Listener<MealListModel>() {
                    @Override
                    public void onResponse(MealListModel response) {
                        handleMealList(response);
                    }

                    private void handleMealList(MealListModel response) {
                        // Status 0 means success; any other status skips the update but still
                        // counts toward finishing the refresh.
                        if (response.getStatus() == 0) {

                            List<MealList> mealList = response.getUserMealList();
                            daytime = response.getDaytime();

                            // An empty or missing list leaves the rows and labels already shown as
                            // they were.
                            if (null != mealList && mealList.size() > 0) {
                                mMealLists.clear();
                                mMealLists.addAll(mealList);
                                updateMealList(mMealLists);
                            }

                        }
                        // Called on success and on error alike, so the three-request counter
                        // reaches zero either way.
                        checkFetchDataProgress();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkFetchDataProgress();
                    }
                });

    }

    /**
     * 更新笔记数据
     */
    private void updateMealList(List<MealList> mealLists) {
        // Flattens every meal's foods into mMealFoodLists and stamps each food with its meal's
        // mid, so a row tap can name the meal.
        int mealSize = mealLists.size();
        mMealFoodLists.clear();
        for (int i = 0; i < mealSize; i++) {
            List<MealFoodList> mealFoodList = mealLists.get(i).getMealFoodList();
            for (int j = 0; j < mealFoodList.size(); j++) {
                int mid = mealLists.get(i).getMid();
                mealFoodList.get(j).setMid(mid);
            }
            mMealFoodLists.addAll(mealFoodList);
        }

        // More than three foods gives three rows plus the expand toggle in its collapsed state.
        // For example, five foods give mListItemCount 3, while two foods give 2 with no toggle.
        if (mMealFoodLists.size() > 0 && null != mMealFoodLists) {
            if (mMealFoodLists.size() > DEFAULT_DISPLAY_ITEM_COUNT) {
                mOpenListLayout.setVisibility(View.VISIBLE);
                showOpenAllLabel();
                mListItemCount = DEFAULT_DISPLAY_ITEM_COUNT;
            } else {
                mOpenListLayout.setVisibility(View.GONE);
                mListItemCount = mMealFoodLists.size();
            }
            mHeaderNullFood.setVisibility(View.GONE);
            mLookFoodTv.setVisibility(View.VISIBLE);
            mFoodListTitleLayout.setVisibility(View.VISIBLE);


        } else {
            // With no foods, only logged-in users see the "no food" hint; logged-out users see the
            // login prompt set in initViews instead.
            mListItemCount = NULL_COUNT;
            if (isLogin()) {
                mHeaderNullFood.setVisibility(View.VISIBLE);
            }
            mOpenListLayout.setVisibility(View.GONE);
            mLookFoodTv.setVisibility(View.GONE);
            mFoodListTitleLayout.setVisibility(View.GONE);
        }
        // getCount reads mListItemCount, so this redraw applies the new row count.
        mFoodAdapter.notifyDataSetChanged();

    }


    /**
     * Puts the drawable at its intrinsic size to the right of the text. setCompoundDrawables draws
     * only with bounds already set, which is why setBounds comes first.
     */
    private void setTextRightDrawable(TextView textView, int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        //使用设置图片和文本之间的空隙
        textView.setCompoundDrawablePadding(5);
    }

    /**
     * 获取头部数据
     */

    private void getHeaderDatas() {


        // Loads the score and nutrient summary for the header. On success it sets the target
        // score, the caption and its click action, and the score text, then starts the score
        // animation.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "getHistoryDetail");

        NetworkRequest.post("https://api.dietapp.example/dietRecord", paramsMap, HistoryDetailModel.class,
                new Response.Listener<HistoryDetailModel>() {
                    @Override
                    public void onResponse(HistoryDetailModel response) {
                        handleHeaderDetail(response);
                    }

                    private void handleHeaderDetail(HistoryDetailModel response) {
                        if (response.getStatus() == 0) {
                            mTotalProgress = response.getScore();
                            int recordDayNum = response.getRecord_days_num(); //最近7日是否记录信息

                            // When no days were recorded, the caption invites the user to add
                            // yesterday's meals; otherwise it offers the seven-day analysis.
                            if (recordDayNum == 0) {
                                mCustomView.setValue("添加昨日摄入饮食");
                            } else {
                                mCustomView.setValue("最近七日分析结果");
                            }

                            // The click target decides at tap time: logged-in users open the
                            // eating history, others open login.
                            mCustomView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isLogin()) {
                                        EatHistoryActivity.launch(getActivity(), 1);
                                    } else {
                                        LoginActivity.launch(getActivity(), "HomeActivity");
                                    }

                                }
                            });
                            if (isAdded()) {   //getActivity可能为null
                                updateHeaderBackground();//更新背景颜色
                            }
                            // The list is replaced rather than appended to, so repeated refreshes
                            // do not stack entries.
                            nutriList.clear();
                            nutriList.addAll(response.getNutriList());
                            // A new Thread wraps the same ProgressThread object on each success
                            // and runs its loop off the calling thread.
                            new Thread(mProgressThread).start();

                        }
                        checkFetchDataProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkFetchDataProgress();
                    }
                });

    }

    /**
     * 配置头部背景
     */
    private void updateHeaderBackground() {
        // Maps the score to a text bucket. 0 gives the empty text and resets the background, and
        // 1–20, 21–40, 41–60, 61–80 and 81–100 each pick their own text; for example, 45 falls in
        // 41–60 and shows scoreValue03. Values below 0 or above 100 leave the text unchanged.
        if (mTotalProgress == 0) {
            mHeaderLayout.setBackgroundResource(R.drawable.home_header_top_bg_shape);
            mCustomView.setText(getString(R.string.scoreValue_null));
        }
        if (mTotalProgress > 0 && mTotalProgress <= 20) {
            mCustomView.setText(getString(R.string.scoreValue01));
        }
        if (20 < mTotalProgress && mTotalProgress <= 40) {
            mCustomView.setText(getString(R.string.scoreValue02));
        }
        if (40 < mTotalProgress && mTotalProgress <= 60) {
            mCustomView.setText(getString(R.string.scoreValue03));
        }
        if (60 < mTotalProgress && mTotalProgress <= 80) {
            mCustomView.setText(getString(R.string.scoreValue04));
        }
        if (80 < mTotalProgress && mTotalProgress <= 100) {
            mCustomView.setText(getString(R.string.scoreValue05));
        }

    }

    /**
     * Requests the pregnancy-week card, adding pre_production when a profile exists. Status 0
     * fills the title, summary, image and date; status 1 hides the title and image and shows the
     * server's message.
     */
    private void getYunfuWeek() {
        Map paramsMap = new HashMap<String, String>();
        paramsMap.put("action", "get_simple_yunfu_week");
        if (null != PWApplication.getApplication().getCurrentUserProfile()) {
            paramsMap.put("pre_production", PWApplication.getApplication().getCurrentUserProfile().getPre_production() + "");
        }
        NetworkRequest.post("https://api.dietapp.example/yunfu_weeks", paramsMap, WeekEntity.class,
                new Response.Listener<WeekEntity>() {

                    @Override
                    public void onResponse(WeekEntity response) {
                        handleWeek(response);
                    }

                    private void handleWeek(WeekEntity response) {
                        if (response.getStatus() == 0) {
                            weekNum = response.getWeek();
                            dayNum = response.getDay();
                            mWeekTitle = (TextView) mFragmentView.findViewById(R.id.title);
                            // The title is the three-character prefix, the week number, the week
                            // character, then the day text.
                            final String weekText = "怀孕第" + weekNum + "周";
                            String daySuffix = "日";
                            String dayText = dayNum + daySuffix;
                            // Both branches leave dayText as the number followed by the day
                            // character; they differ only in dayDigits, which is 2 from 10 upward
                            // and 1 below. The substring indices assume the number has one or two
                            // digits.
                            if (dayNum >= 10) {
                                dayDigits = 2;
                                daySuffix = dayText.substring(2);
                                dayText = dayNum + daySuffix;
                            } else {
                                dayDigits = 1;
                                daySuffix = dayText.substring(1);
                                dayText = dayNum + daySuffix;
                            }
                            String titleText;
                            // substring(0, 3) is the prefix and the tail after the number is the
                            // week character, so titleText is weekText followed by dayText.
                            // weekDigits records the width of the week number.
                            if (weekNum >= 10) {
                                weekDigits = 2;
                                titleText = weekText.substring(0, 3) + weekNum + weekText.substring(5) + dayText;
                            } else {
                                weekDigits = 1;
                                titleText = weekText.substring(0, 3) + weekNum + weekText.substring(4) + dayText;
                            }
                            // Colours the week and day numbers red. The first span starts after
                            // the prefix at index 3; the second skips the week character. For week
                            // 8 and day 15 the spans are [3, 4) and [5, 7).
                            Spannable sp = new SpannableString(titleText);
                            sp.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + weekDigits, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new ForegroundColorSpan(Color.RED), 3 + 1 + weekDigits, 3 + 1 + weekDigits + dayDigits, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mWeekTitle.setText(sp);
                            // Shown again after an earlier status 1 hid it (a due date set since).
                            mWeekTitle.setVisibility(View.VISIBLE);

                            mWeekContent = (TextView) mFragmentView.findViewById(R.id.content);
                            mWeekContent.setText(response.getZhaiyao());

                            mWeekImage = (ImageView) mFragmentView.findViewById(R.id.baby_week);
                            mWeekImage.setVisibility(View.VISIBLE);
                            // The small image shows inline; tapping it opens the separate
                            // background image URL in the photo viewer.
                            displayImage(response.getImg(), mWeekImage);

                            final String bgImage = response.getImg_bg();
                            mWeekImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SimpleSampleActivity.launch(getActivity(), bgImage);
                                }
                            });

                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
                            // The server time is in seconds, so it is multiplied by 1000 to get
                            // milliseconds. SimpleDateFormat formats it in the device's default
                            // time zone.
                            String dateText = dateFormat.format(new Date(response.getTime() * 1000L));
                            mDay.setText(dateText);
                            dateFormat = new SimpleDateFormat("MM");
                            dateText = dateFormat.format(new Date(response.getTime() * 1000L));
                            mMonth.setText(dateText);

                            // The weekday comes from the server time, like day and month above.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(response.getTime() * 1000L);
                            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and
                            // each value is replaced by its Chinese weekday name.
                            String weekDay= String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
                            if ("1".equals(weekDay)) {
                                weekDay = "星期日";
                            } else if ("2".equals(weekDay)) {
                                weekDay = "星期一";
                            } else if ("3".equals(weekDay)) {
                                weekDay = "星期二";
                            } else if ("4".equals(weekDay)) {
                                weekDay = "星期三";
                            } else if ("5".equals(weekDay)) {
                                weekDay = "星期四";
                            } else if ("6".equals(weekDay)) {
                                weekDay = "星期五";
                            } else if ("7".equals(weekDay)) {
                                weekDay = "星期六";
                            }
                            mWeek.setText(weekDay);

                        }
                        // Status 1 hides the title and image and puts the server's message in the
                        // content line; a later status 0 response makes the title and image
                        // visible again.
                        if (response.getStatus() == 1) {
                            mWeekTitle = (TextView) mFragmentView.findViewById(R.id.title);
                            mWeekImage = (ImageView) mFragmentView.findViewById(R.id.baby_week);
                            mWeekContent = (TextView) mFragmentView.findViewById(R.id.content);
                            mWeekTitle.setVisibility(View.GONE);
                            mWeekImage.setVisibility(View.GONE);


                            mWeekContent = (TextView) mFragmentView.findViewById(R.id.content);
                            mWeekContent.setText(response.getMessage());


                        }
                        // Counted for every status, so an unexpected status still ends the
                        // refresh.
                        checkFetchDataProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only this request's failure shows a network toast; the other two end
                        // silently.
                        checkFetchDataProgress();
                        AndTools.showToast(R.string.network_error);
                    }
                });

    }


    /**
     * Stops the spinner when the last outstanding request finishes. For example, after fetchData
     * sets 3, the callbacks take it to 2, then 1, then 0. The counter is only changed through the
     * synchronized helpers.
     */
    private void checkFetchDataProgress() {
        decrementNetworkCount();
        if (getNetworkCount() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each registered view arrives here. Weight, fuwei, meal recording and the header links
        // need login; without it they open LoginActivity with the caller tag HomeActivity.
        switch (v.getId()) {
            case R.id.food_element_layout:  //营养素列表
                NutriltionalCategoryActivity.launch(getActivity(), 0);
                break;
            case R.id.food_nutrition_layout: //营养补充
                NutritionalSupplementsActivity.launch(getActivity());
                break;
            case R.id.food_symptom_layout:
                SymptomActivity.launch(getActivity());
                break;
            case R.id.food_list_layout:
                CookBookActivity.launch(getActivity());

                break;
            case R.id.video_layout:
                LectureVideoActivity.launch(getActivity());

                break;
            case R.id.img_search:  //搜索
                SearchActivity.launch(getActivity());

                break;
            // Tapping the dim background closes the menu and hides the background.
            case R.id.button_bg:
                hideFloatingActionButton();
                break;
            case R.id.action_a: //体重
                if (isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChangePeopleHealthNumActivity.class); //修改数值
                    // The same code goes into the extra and into the request code;
                    // onActivityResult uses the request code to tell weight from fuwei.
                    intent.putExtra("result_code_key", 10032);
                    startActivityForResult(intent, 10032);

                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity");
                }
                break;
            case R.id.action_b: //腹围
                if (isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChangePeopleHealthNumActivity.class); //修改数值
                    intent.putExtra("result_code_key", 10033);
                    startActivityForResult(intent, 10033);

                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity");
                }
                break;
            case R.id.action_c:
                if (isLogin()) {
                    EatHistoryActivity.launch(getActivity(), 0);
                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity");
                }
                break;
            case R.id.header_bottom_tv_look: //查阅
                if (isLogin()) {
                    FoodAnalyseDetailActivity.launch(getActivity(), 0, daytime, 0.0, "");
                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity");
                }
                break;
            case R.id.open_item_layout:
                // The toggle's state is read from its label. Showing open_all means collapsed, so
                // the tap expands to every food; otherwise it collapses back to three rows.
                if (isCollapsed()) {
                    showOutAllLabel();
                    mListItemCount = mMealFoodLists.size();
                } else {
                    showOpenAllLabel();
                    mListItemCount = DEFAULT_DISPLAY_ITEM_COUNT;
                }
                mFoodAdapter.notifyDataSetChanged();
                break;
            case R.id.food_list_Login_tv:
                LoginActivity.launch(getActivity(), "HomeActivity");
                break;
            case R.id.tv_header_01:
                if (isLogin()) {
                    FoodAnalyseDetailActivity.launch(getActivity(), 1, daytime, 0.0, "");
                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity");
                }
                break;
            case R.id.tv_header_02: //营养分析
                if (isLogin()) {
                    Intent item = new Intent();
                    // nutriList is passed as a Serializable ArrayList under the key held in nutriListKey,
                    // and the receiving screen must read the same key.
                    item.putExtra(nutriListKey, nutriList);
                    item.setClass(getActivity(), NutriActivity.class);
                    startActivity(item);

                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity");
                }
                break;
            case R.id.tv_header_03: //今日摄入
                if (isLogin()) {
                    TodayEatActivity.launch(getContext());

                } else {
                    LoginActivity.launch(getActivity(), "HomeActivity");
                }
                break;


        }

    }


    /**
     * Collapses the action menu together with its dim background; called from the background tap,
     * the activity result and the refresh path in onResume.
     */
    private void hideFloatingActionButton() {
        mBgView.setVisibility(View.GONE);
        mFloatingActionsMenu.collapse();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled edit leaves the menu open and sends
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10032:
                    hideFloatingActionButton();
                    // Both request codes read the value under result_weight, which defaults to 0.
                    // The number is sent as its String.valueOf text; for example, 55.5 becomes
                    // 55.5.
                    double weight = data.getDoubleExtra("result_weight", 0);
                    setWeightData(String.valueOf(weight));
                    break;
                case 10033:
                    hideFloatingActionButton();
                    double fuwei = data.getDoubleExtra("result_weight", 0);
                    setFuweiData(String.valueOf(fuwei));
                    break;
            }
        }
    }

    /**
     * Posts the new fuwei value. Status 0 shows the success toast, and errors are ignored. The
     * refresh counter used by fetchData is not involved.
     */
    private void setFuweiData(String fuwei) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "set_fuwei");
        paramsMap.put("fuwei", fuwei);


        NetworkRequest.post("https://api.dietapp.example/account/profile/", paramsMap, FuweiEntity.class,
                new Response.Listener<FuweiEntity>() {
                    @Override
                    public void onResponse(FuweiEntity response) {
                        handleFuwei(response);
                    }

                    private void handleFuwei(FuweiEntity response) {
                        if (response.getStatus() == 0) {
                            AndTools.showToast(R.string.add_food_yes);

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * 提交用户体重，后端数据库保存体重
     */
    private void setWeightData(String tizhong) {
        // Same flow as setFuweiData, with the set_tizhong action; the refresh counter is not
        // involved here either.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "set_tizhong");
        paramsMap.put("tizhong", tizhong);

        NetworkRequest.post("https://api.dietapp.example/account/profile/", paramsMap, TizhongEntity.class,
                new Response.Listener<TizhongEntity>() {
                    @Override
                    public void onResponse(TizhongEntity response) {
                        handleTizhong(response);
                    }

                    private void handleTizhong(TizhongEntity response) {
                        if (response.getStatus() == 0) {
                            AndTools.showToast(R.string.add_food_yes);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Login state is read from the application object on every check rather than kept in the
     * fragment.
     */
    private boolean isLogin() {
        return PWApplication.getApplication().isLogin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the first load of all three sections.
        fetchData();
    }

    private void fetchData() {

        if (this.isAdded()) {  //getActivity() 可能为空
            // Resetting to three matches the three requests below, and each of them lowers the
            // count once on success or on error.
            mNetworkCount = DEFAULT_NETWORK_COUNT;
            getHeaderDatas(); //头部数据
            getFoodListDatas(); //头部笔记数据
            getYunfuWeek();
        }
    }

    /**
     * Both counter accessors lock on the fragment instance.
     */
    private synchronized void decrementNetworkCount() {
        mNetworkCount--;
    }

    /**
     * 线程安全
     */
    private synchronized int getNetworkCount() {
        return mNetworkCount;
    }

    @Override
    public void onRefresh() {
        fetchData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh when the stored pre_production differs from the profile's value by more than
        // 1.0, or when the app-wide refresh flag is set. mPreProduction and the flag are updated
        // afterwards, so the refresh happens once per change.
        if ((null != PWApplication.getApplication().getCurrentUserProfile()
                && Math.abs(mPreProduction - PWApplication.getApplication().getCurrentUserProfile().getPre_production()) > 1.0f)
                || PWApplication.getApplication().getRefresh()) {
            // onRefresh goes through fetchData, so the counter is reset and all three sections
            // reload.
            onRefresh();
            hideFloatingActionButton();
            if (null != PWApplication.getApplication().getCurrentUserProfile()) { //获取个人资料
                mPreProduction = PWApplication.getApplication().getCurrentUserProfile().getPre_production();
            }
            PWApplication.getApplication().setRefresh(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The ad view is detached from its parent before it is destroyed, and only when it has a
     * parent; location updates stop after the superclass call.
     */
    @Override
    public void onDestroy() {

        if (mAdView != null) {
            ViewGroup adContainer = (ViewGroup) mAdView.getParent();
            if (adContainer != null) {
                adContainer.removeView(mAdView);
                mAdView.destroy();
            }
        }

        super.onDestroy();
        stopLocate();
    }

    /**
     * Inflates the header without a parent and connects its clickable parts to onClick; the caller
     * adds the result to mHeaderContainer.
     */
    private View initHeaderView() {

        View headerView = View.inflate(getActivity(), R.layout.home_list_header_layout, null);

        mCustomView = (CustomView) headerView.findViewById(R.id.custom_view);
        mHeaderLayout = (RelativeLayout) headerView.findViewById(R.id.header_top_layout);
        mFoodListTitleLayout = (RelativeLayout) headerView.findViewById(R.id.food_list_title_layout);

        mOpenListLayout = (LinearLayout) headerView.findViewById(R.id.open_item_layout);

        mLookFoodTv = (TextView) headerView.findViewById(R.id.header_bottom_tv_look);

        mHeaderLeftTv = (TextView) headerView.findViewById(R.id.tv_header_01);
        mHeaderCenterTv = (TextView) headerView.findViewById(R.id.tv_header_02);
        mHeaderRightTv = (TextView) headerView.findViewById(R.id.tv_header_03);
        mHeaderNullFood = (TextView) headerView.findViewById(R.id.tv_header_null_food);
        mFoodListLoginTv = (TextView) headerView.findViewById(R.id.food_list_Login_tv);

        mOpenTv = (TextView) headerView.findViewById(R.id.tv_open_item);

        mFoodListView = (ListView) headerView.findViewById(R.id.header_list_view);
        mLookFoodTv.setOnClickListener(this);
        mHeaderLeftTv.setOnClickListener(this);
        mHeaderCenterTv.setOnClickListener(this);
        mHeaderRightTv.setOnClickListener(this);
        mOpenListLayout.setOnClickListener(this);
        mFoodListLoginTv.setOnClickListener(this);
        mFoodListView.setAdapter(mFoodAdapter);
        // Kept from taking focus, because the list sits inside the header within the scroll view.
        mFoodListView.setFocusable(false);
        mFoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes mMealFoodLists directly, because the adapter shows the first
                // mListItemCount entries of that list in order.
                MealFoodList mealFoodList = mMealFoodLists.get(position);
                EatHistoryFoodDetailActivity.launch(getActivity(), mealFoodList.getFoodKey(), daytime, mealFoodList.getMid(), false, 0.0, null);

            }
        });

        return headerView;
    }

    /**
     * Holds a cookbook row's views so a recycled row need not search for them again.
     */
    class CookBookViewHolder {
        ImageView imageView;
        TextView nameTv;

    }

    /**
     * Adapter over cookbook entries using the view-holder pattern: a new row stores its holder in
     * its tag, and a recycled row reads the holder back from that tag.
     */
    class CookBookAdapter extends BaseAdapter {

        private ArrayList<CookBookModel> cookBooks;
        private LayoutInflater inflater;

        public CookBookAdapter(Context context, ArrayList<CookBookModel> cookBooks) {
            this.inflater = LayoutInflater.from(context);
            this.cookBooks = cookBooks;
        }

        @Override
        public int getCount() {
            return cookBooks.size();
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
            CookBookViewHolder cookBookViewHolder = null;
            // Only a newly inflated row looks up its views; later calls reuse the tagged holder
            // and rebind only the text and image.
            if (convertView == null) {
                cookBookViewHolder = new CookBookViewHolder();
                convertView = inflater.inflate(R.layout.food_detail_cookbook_item_layout, null);

                cookBookViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                cookBookViewHolder.nameTv = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(cookBookViewHolder);
            } else {
                cookBookViewHolder = (CookBookViewHolder) convertView.getTag();
            }
            cookBookViewHolder.nameTv.setText(cookBooks.get(position).getCaipu());
            displayImage((cookBooks.get(position).getImg()), cookBookViewHolder.imageView);
            return convertView;
        }
    }

    /**
     * The label doubles as the toggle's state, so the open_all and out_all strings must differ for
     * this check to work.
     */
    private boolean isCollapsed() {
        String clickItem = getString(R.string.open_all);
        String item = mOpenTv.getText().toString();
        return TextUtils.equals(clickItem, item);
    }

    private void showOpenAllLabel() {
        mOpenTv.setText(getString(R.string.open_all));
        setTextRightDrawable(mOpenTv, R.drawable.down_arrow);
    }


    private void showOutAllLabel() {
        mOpenTv.setText(getString(R.string.out_all));
        setTextRightDrawable(mOpenTv, R.drawable.up_arrow);
    }

    /**
     * Shows the first mListItemCount foods; when the list is collapsed, that count is below the
     * list size.
     */
    class FoodListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListItemCount;
        }

        @Override
        public Object getItem(int position) {
            return mMealFoodLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.home_food_list_item_layout, null);
            }
            TextView foodNameTv = CommonViewHolder.get(convertView, R.id.tv_name);
            TextView foodAmountTv = CommonViewHolder.get(convertView, R.id.tv_weight);


            if (mMealFoodLists.size() > 0 && null != mMealFoodLists) {

                MealFoodList mealFoodList = mMealFoodLists.get(position);
                foodNameTv.setText(mealFoodList.getFoodName());
                foodAmountTv.setText(mealFoodList.getCount() + mealFoodList.getUnit());


            }

            return convertView;
        }
    }

    /**
     * Applies header background transitions on the looper it was created with; the no-argument
     * constructor uses the creating thread's looper.
     */
    class BackgroundHandler extends Handler {

        public BackgroundHandler() {
            super();
        }

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skipped once the fragment is detached, because getResources needs an attached
            // fragment.
            if (HomeFragment.this.isAdded()) {
                Bundle bundle = msg.getData();
                Resources resources = getResources();
                int bgKey = bundle.getInt("bg_key");
                // Keys 0, 1 and 2 come from the upward count and keys 4, 5 and 6 from the downward
                // count. Each key picks a transition drawable and cross-fades it over 500 ms.
                if (bgKey == 0) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) resources.getDrawable(R.drawable.transition_bg);
                    mHeaderLayout.setBackgroundDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);

                } else if (bgKey == 1) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) resources.getDrawable(R.drawable.transition_bg_01);
                    mHeaderLayout.setBackgroundDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);

                } else if (bgKey == 2) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) resources.getDrawable(R.drawable.transition_bg_02);
                    mHeaderLayout.setBackgroundDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);

                } else if (bgKey == 4) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) resources.getDrawable(R.drawable.transition_bg_03);
                    mHeaderLayout.setBackgroundDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);

                } else if (bgKey == 5) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) resources.getDrawable(R.drawable.transition_bg_04);
                    mHeaderLayout.setBackgroundDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);

                } else if (bgKey == 6) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) resources.getDrawable(R.drawable.transition_bg_05);
                    mHeaderLayout.setBackgroundDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);

                }

            }

        }
    }

    /**
     * 背景定位初始化
     */
    private void initLocationManager() {
        // The listener stores each successful fix in fields and in the application object; on
        // failure it only marks the coordinates.
        mLocationManager = LocationManager2.getInstance(getActivity());
        mLocationManager.setLocationListener(new LocationListener2() {
            @Override
            public void onLocationSuccess(AMapLocation location) {
                // A fix counts as valid only when its error code is 0, even inside the success
                // callback.
                if (location.getAMapException().getErrorCode() == 0) {
                    mLatitude = location.getLatitude(); //获取纬度
                    mLongitude = location.getLongitude(); //获取经度
                    mAddress = location.getCity() + location.getDistrict();

                    Log.e("ghj2", mLatitude + "//" + mLongitude + "//" + mAddress);
                    PWApplication.getApplication().saveLati(String.valueOf(mLatitude));
                    PWApplication.getApplication().saveLongi(String.valueOf(mLongitude));
                    PWApplication.getApplication().saveAddress(mAddress);
                }
            }

            @Override
            public void onLocationFailed(AMapLocation location) {
                int errorCode = location.getAMapException().getErrorCode();
                // Cases 23 and 31 have no break, so each also logs the message of the case after
                // it.
                switch (errorCode) {
                    case 23:
                        Log.e("ghjeeee", "连接超时");
                    case 30:
                        Log.e("ghjeeee", "连接超时");
                        break;
                    case 31:
                        Log.e("ghjeeee", "未知错误");
                    case 34:
                        Log.e("ghjeeee", "定位失败");
                        break;
                    case 33:
                        Log.e("ghjeeee", "授权失败");
                        break;
                    default:
                        break;

                }
                // Set on every failure, whatever the code, so code reading the coordinates can
                // test for -1000.
                mLatitude = LOCATION_FAIL_VALUE;
                mLongitude = LOCATION_FAIL_VALUE;

            }
        });
    }

    /**
     * Does nothing when no manager was obtained.
     */
    private void startLocate() {
        if (mLocationManager != null) {
            mLocationManager.startLocation();
        }
    }

    /**
     * Does nothing when no manager was obtained.
     */
    private void stopLocate() {
        if (mLocationManager != null) {
            mLocationManager.stopLocation();
        }
    }

    /**
     * Animates the score one point every 70 ms toward mTotalProgress, up or down, and posts
     * background keys at certain values. For example, going from 0 to 45 takes 45 steps, about 3.2
     * s, posting key 0 at 1, key 1 at 20 and key 2 at 40.
     */
    class ProgressThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The first loop moves up. The second loop runs only when the target is below the
            // current value.
            while (mCurrentProgress < mTotalProgress) {
                mCurrentProgress = mCurrentProgress + 1; //每次改变进度条的加一
                mCustomView.setProgress(mCurrentProgress);
                try {
                    //每次循环后休眠
                    Thread.sleep(70);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fresh Bundle carries each key, and the message goes to mBackgroundHandler,
                // which applies it on its own looper.
                Bundle bundle = new Bundle();
                if (mCurrentProgress == 1) {
                    Message message = new Message();
                    bundle.putInt("bg_key", 0); //声明一个消息 key
                    message.setData(bundle);
                    mBackgroundHandler.sendMessage(message);
                } else if (mCurrentProgress == 20) {
                    Message message = new Message();
                    bundle.putInt("bg_key", 1); //声明一个消息 key
                    message.setData(bundle);
                    mBackgroundHandler.sendMessage(message);
                } else if (mCurrentProgress == 40) {
                    Message message = new Message();
                    bundle.putInt("bg_key", 2); //声明一个消息 key
                    message.setData(bundle);
                    mBackgroundHandler.sendMessage(message);
                }

            }
            // Going down, for example from 45 to 30, passes 40 and posts key 4; reaching 0 posts
            // key 6.
            while (mCurrentProgress > mTotalProgress) {
                mCurrentProgress = mCurrentProgress - 1;
                mCustomView.setProgress(mCurrentProgress);
                try {
                    //每次循环后休眠
                    Thread.sleep(70);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                if (mCurrentProgress == 20) {
                    Message message = new Message();
                    bundle.putInt("bg_key", 5); //声明一个消息 key
                    message.setData(bundle);
                    mBackgroundHandler.sendMessage(message);
                } else if (mCurrentProgress == 40) {
                    Message message = new Message();
                    bundle.putInt("bg_key", 4); //声明一个消息 key
                    message.setData(bundle);
                    mBackgroundHandler.sendMessage(message);
                } else if (mCurrentProgress == 100) {
                    Message message = new Message();
                    bundle.putInt("bg_key", 3); //声明一个消息 key
                    message.setData(bundle);
                    mBackgroundHandler.sendMessage(message);
                } else if (mCurrentProgress == 0) {
                    Message message = new Message();
                    bundle.putInt("bg_key", 6); //声明一个消息 key
                    message.setData(bundle);
                    mBackgroundHandler.sendMessage(message);
                }

            }

        }
    }

    /**
     * Loads an image through the shared ImageLoader with mPosterImageOption. Only a completed load
     * switches the view to FIT_XY, so the placeholder keeps the view's own scale type.
     */
    private void displayImage(String imageUri, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, mPosterImageOption, new ImageLoadingListener() {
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

    /**
     * Animates a view's background from one ARGB colour to another with ArgbEvaluator, reusing one
     * ColorDrawable for every frame. A negative dur keeps the animator's default duration.
     */
    public static void animateBetweenColors(final View view, final int colorFrom, int colorTo, int dur) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ColorDrawable colorDrawable = new ColorDrawable(colorFrom);

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                colorDrawable.setColor((Integer) animator.getAnimatedValue());
                view.setBackgroundDrawable(colorDrawable);
            }
        });
        if (dur >= 0) {
            colorAnimation.setDuration(dur);
        }
        colorAnimation.start();
    }

}
