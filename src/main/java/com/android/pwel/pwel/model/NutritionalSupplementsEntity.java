/*
 * Wraps the list under gongxiao_list as NutritionalSupplementsModel items; no status field is kept
 * beside it.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of shicai/ action=get_gongxiao_list (NutritionalSupplementsActivity).
 */
public class NutritionalSupplementsEntity {
    private List<NutritionalSupplementsModel> gongxiao_list;

    public List<NutritionalSupplementsModel> getGongxiao_list() {
        return gongxiao_list;
    }
}
