/*
 * Subclasses DietFoodListFragment and only supplies its action string, "get_diy_food_list";
 * newInstance builds the fragment with an empty argument Bundle.
 */
package com.android.pwel.pwel.food.list;

import android.os.Bundle;

import com.android.pwel.pwel.base.BaseFragment;

/**
 * 提取自定义食物列表
 */
public class DiyFoodListFragment extends DietFoodListFragment{


    public static BaseFragment newInstance() {
        DiyFoodListFragment fragment = new DiyFoodListFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getAction() {
        return "get_diy_food_list";
    }


}
