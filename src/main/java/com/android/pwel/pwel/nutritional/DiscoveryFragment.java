/*
 * Presents a discovery menu of tappable areas, each opening a different screen: search, nutrient
 * categories, supplements, symptoms, cookbook, topic lists and lecture videos. initViews looks up
 * each area in the inflated layout and registers the fragment as their shared click listener, and
 * onClick maps the clicked view's id to the activity to launch.
 */
package com.android.pwel.pwel.nutritional;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.CookBookActivity;
import com.android.pwel.pwel.search.SearchActivity;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout mSearchLayout;
    private RelativeLayout mFoodElementLayout;
    private RelativeLayout mFoodNutritionLayout;
    private RelativeLayout mFoodSymptomLayout;
    private RelativeLayout mFoodListLayout;
    private RelativeLayout mFoodMessageLayout;
   private RelativeLayout mVideoLayout;

    /**
     * Assigned directly by newInstance, not stored in the arguments bundle; the click handling
     * below uses getActivity() rather than this field.
     */
    Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discovery_layout;
    }

    /**
     * Creates the fragment with an empty arguments bundle and keeps the passed activity in the
     * field above.
     */
    public static BaseFragment newInstance(Activity activity) {
        Bundle bundle = new Bundle();
        BaseFragment baseFragment = new DiscoveryFragment();
        baseFragment.setArguments(bundle);
        ((DiscoveryFragment)baseFragment).activity = activity;
        return baseFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArguments();

        // Binds the views once the fragment's view exists, since initViews finds every area
        // through mFragmentView.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mSearchLayout = (LinearLayout)mFragmentView.findViewById(R.id.search_layout);
        mFoodElementLayout = (RelativeLayout)mFragmentView.findViewById(R.id.food_element_layout);
        mFoodNutritionLayout = (RelativeLayout)mFragmentView.findViewById(R.id.food_nutrition_layout);
        mFoodSymptomLayout = (RelativeLayout)mFragmentView.findViewById(R.id.food_symptom_layout);
        mFoodListLayout = (RelativeLayout)mFragmentView.findViewById(R.id.food_list_layout);
        mFoodMessageLayout = (RelativeLayout)mFragmentView.findViewById(R.id.food_message_layout);
        mVideoLayout = (RelativeLayout)mFragmentView.findViewById(R.id.video_layout);

        // All seven areas share this fragment as listener, so onClick must tell them apart by view
        // id.
        mSearchLayout.setOnClickListener(this);
        mFoodElementLayout.setOnClickListener(this);
        mFoodNutritionLayout.setOnClickListener(this);
        mFoodSymptomLayout.setOnClickListener(this);
        mFoodListLayout.setOnClickListener(this);
        mFoodMessageLayout.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case starts one activity from the host activity; ids not listed fall to default and
        // do nothing.
        switch (v.getId()) {
            case R.id.search_layout:
                SearchActivity.launch(getActivity());
                break;
            case R.id.food_element_layout:
                NutriltionalCategoryActivity.launch(getActivity(), 0);
                break;
            case R.id.food_nutrition_layout:
                NutritionalSupplementsActivity.launch(getActivity());
                break;
            case R.id.food_symptom_layout:
                SymptomActivity.launch(getActivity());
                break;
            case R.id.food_list_layout:
                CookBookActivity.launch(getActivity());
                break;
            case R.id.food_message_layout:
                ZhuanTiListActivity.launch(getActivity());
                break;
            case R.id.video_layout:
                LectureVideoActivity.launch(getActivity());
                break;
                default:
                    break;
        }
    }
}
