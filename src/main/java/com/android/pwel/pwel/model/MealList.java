/*
 * Groups a meal's mid and name with its MealFoodList foods; MealFoodList has a setMid, while this
 * class exposes only getters.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * One meal of the getMealInfo answer (userMealList item).
 */
public class MealList {
    private int mid;
    private String mealName;
    private List<MealFoodList> mealFoodList;

    public int getMid() {
        return mid;
    }

    public String getMealName() {
        return mealName;
    }

    public List<MealFoodList> getMealFoodList() {
        return mealFoodList;
    }
}
