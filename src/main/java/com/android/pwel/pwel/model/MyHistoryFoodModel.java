package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of dietRecord action=getMyHistoryFood (HistoryFoodFragment).
 */
public class MyHistoryFoodModel {
    private int status;
    private List<MyfoodHistoryResultListModel> resultList;

    public int getStatus() {
        return status;
    }

    public List<MyfoodHistoryResultListModel> getResultList() {
        return resultList;
    }
}
