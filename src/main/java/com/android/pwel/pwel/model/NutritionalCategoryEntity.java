/*
 * Wraps the category list as NutritionalCategoryModel items; there is no status field, only the
 * list.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of shicai/ action=get_category_list (NutriltionalCategoryActivity).
 */
public class NutritionalCategoryEntity {
    private List<NutritionalCategoryModel> category_list;

    public List<NutritionalCategoryModel> getCategory_list() {
        return category_list;
    }
}
