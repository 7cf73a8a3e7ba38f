/*
 * Subclasses DietFoodListFragment and only supplies its action string, "getMyCollection";
 * newInstance builds the fragment with an empty argument Bundle.
 */
package com.android.pwel.pwel.food.list;

import android.os.Bundle;

import com.android.pwel.pwel.base.BaseFragment;

/**
 * 提取收藏食物列表
 */
public class CollectionFoodFragment extends DietFoodListFragment {

    public static BaseFragment newInstance() {
        CollectionFoodFragment fragment = new CollectionFoodFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected String getAction() {
        return "getMyCollection";
    }
}
