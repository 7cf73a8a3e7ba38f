/*
 * Pairs a status code with the eaten foods as MyFoodHistoryResultListModel items; the list is null
 * if absent.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of dietRecord action=getMyHistoryFood (HistoryFoodFragment).
 */
public class MyHistoryFoodModel {
    private int status;
    private List<MyFoodHistoryResultListModel> resultList;

    public int getStatus() {
        return status;
    }

    public List<MyFoodHistoryResultListModel> getResultList() {
        return resultList;
    }
}
