package com.android.pwel.pwel.model;

/**
 * One nutrient category (category_list item).
 */
public class NutriltionalCategoryModel {
    private String category;

    public String getCategory() {
        return category;
    }
}
