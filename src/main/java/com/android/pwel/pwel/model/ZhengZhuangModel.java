/*
 * Pairs a status code with a list of symptom entries; both are returned unchanged by their
 * getters, and the list stays null until set.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of account/profile/ action=get_zhengzhuang_list (PeoPleHeathActivity).
 */
public class ZhengZhuangModel {
    private int status;
    private List<ZhengZhuangListModel> zhengzhuang_list;

    public int getStatus() {
        return status;
    }

    public List<ZhengZhuangListModel> getZhengzhuang_list() {
        return zhengzhuang_list;
    }
}
