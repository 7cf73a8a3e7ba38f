/*
 * Wraps the recommended foods as RecommendShicaiModel items under shicai_list, with no status
 * field.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of action=getRecommendShicai (TodayEatActivity).
 */
public class RecommendShicaiEntity {
    private List<RecommendShicaiModel> shicai_list;

    public List<RecommendShicaiModel> getShicai_list() {
        return shicai_list;
    }
}
