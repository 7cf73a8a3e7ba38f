/*
 * Gathers the meal answer: a status code, a daytime int, a category text with its
 * CategoryListModel entries, an AddListModel list and the user's meals as MealList items. Every
 * field is read-only here, so unset lists stay null and unset ints stay 0.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of dietRecord action=getMealInfo (HomeFragment, EatHistoryFragment).
 */
public class MealListModel {
    private int status;
    private int daytime;
    private String categoryText;
    private List<CategoryListModel> categoryList;
    private List<AddListModel> addList;
    private List<MealList> userMealList;

    public int getStatus() {
        return status;
    }

    public int getDaytime() {
        return daytime;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public List<CategoryListModel> getCategoryList() {
        return categoryList;
    }

    public List<AddListModel> getAddList() {
        return addList;
    }

    public List<MealList> getUserMealList() {
        return userMealList;
    }
}
