package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of the food lists and food search (DietFoodListFragment, SearchFoodFragment).
 */
public class ResultListEntity {
    private int status;
    private List<ResultListModel> resultList;

    public int getStatus() {
        return status;
    }

    public List<ResultListModel> getResultList() {
        return resultList;
    }
}
