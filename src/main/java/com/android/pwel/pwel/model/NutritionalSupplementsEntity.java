package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of shicai/ action=get_gongxiao_list (NutritionalSupplementsActivity).
 */
public class NutritionalSupplementsEntity {
    private List<NutriltionalSupplementsModel> gongxiao_list;

    public List<NutriltionalSupplementsModel> getGongxiao_list() {
        return gongxiao_list;
    }
}
