package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of the shicai/ food lists by symptom or by effect (Good/BadEatSymptomaticListFragment,
 * NutriltionalListActivity).
 */
public class NutritionalItemEntity {
    private List<NutritionalItemModel> shicai_list;

    public List<NutritionalItemModel> getShicai_list() {
        return shicai_list;
    }
}
