/*
 * Wraps the symptom list as SymptomaticItemModel items under zhengzhuang_list, with no status
 * field beside it.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of shicai/ action=get_zhengzhuang_list (ZhengZhuangActivity).
 */
public class SymptomaticItemEntity {
    private List<SymptomaticItemModel> zhengzhuang_list;

    public List<SymptomaticItemModel> getZhengzhuang_list() {
        return zhengzhuang_list;
    }
}
