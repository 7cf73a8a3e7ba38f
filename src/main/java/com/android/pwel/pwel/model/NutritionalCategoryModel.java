package com.android.pwel.pwel.model;

/**
 * One nutrient category (category_list item).
 */
public class NutritionalCategoryModel {
    private String category;

    public String getCategory() {
        return category;
    }
}
