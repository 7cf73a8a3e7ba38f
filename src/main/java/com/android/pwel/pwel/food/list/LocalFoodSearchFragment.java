/*
 * Runs a local food search whose records come from the host FoodFindActivity's getLocalValue.
 */
package com.android.pwel.pwel.food.list;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.pwel.pwel.food.FoodFindActivity;
import com.android.pwel.pwel.search.LocalSearchFragment;

public class LocalFoodSearchFragment extends LocalSearchFragment {

    public static Fragment newInstance(){
        LocalFoodSearchFragment localFoodSearchFragment = new LocalFoodSearchFragment();
        Bundle bundle = new Bundle();
        localFoodSearchFragment.setArguments(bundle);
        return localFoodSearchFragment;
    }

    @Override
    protected Cursor getLocalRecords() {
        // The cast throws ClassCastException unless the host activity is a FoodFindActivity.
        FoodFindActivity foodFindActivity = (FoodFindActivity) getActivity();
        return foodFindActivity.getLocalValue();
    }
}
