/*
 * Subclasses DietFoodListFragment and only supplies its action string, "searchFood"; newInstance
 * builds the fragment with an empty argument Bundle.
 */
package com.android.pwel.pwel.food.list;

import android.os.Bundle;

import com.android.pwel.pwel.base.BaseFragment;

/**
 * 提取食物列表
 */
public class SearchFoodListFragment extends DietFoodListFragment {


    public static BaseFragment newInstance() {
        SearchFoodListFragment fragment = new SearchFoodListFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected String getAction() {
        return "searchFood";
    }
}
