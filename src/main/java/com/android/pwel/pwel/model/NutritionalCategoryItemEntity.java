/*
 * Wraps the foods of one category as NutritionalCategoryItemModel items, with no status field
 * beside the list.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of shicai/ action=get_shicai_list_by_category (NutriltionalCategoryFragment).
 */
public class NutritionalCategoryItemEntity {
    private List<NutritionalCategoryItemModel> shicai_list;

    public List<NutritionalCategoryItemModel> getShicai_list() {
        return shicai_list;
    }
}
