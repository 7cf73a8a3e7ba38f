/*
 * Groups one search answer into five lists, one per result kind, reusing the item types of the
 * separate list answers. Any kind the answer omits leaves its list null, so callers must check
 * each list before reading it.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of search/ (SearchResultFragment).
 */
public class SearchEntity {
    private List<SymptomaticItemModel> zhengzhuang_list;
    private List<NutritionalCategoryItemModel> shicai_list;
    private List<NutritionalSupplementsModel> gongxiao_list;
    private List<CookBookModel> caipu_list;
    private List<YunfuZhuanTiEntity> zhuanti_list;

    public List<SymptomaticItemModel> getZhengzhuang_list() {
        return zhengzhuang_list;
    }

    public List<NutritionalCategoryItemModel> getShicai_list() {
        return shicai_list;
    }

    public List<NutritionalSupplementsModel> getGongxiao_list() {
        return gongxiao_list;
    }

    public List<CookBookModel> getCaipu_list() {
        return caipu_list;
    }

    public List<YunfuZhuanTiEntity> getZhuanti_list() {
        return zhuanti_list;
    }
}
