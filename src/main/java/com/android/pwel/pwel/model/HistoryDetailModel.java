/*
 * Read-only summary holding status, an integer score, record_days_num and a list of NutriListModel
 * entries. No field is set inside the class.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class HistoryDetailModel {
    private int status;
    private int score;
    private int record_days_num;
    private List<NutriListModel> nutriList;

    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public int getRecord_days_num() {
        return record_days_num;
    }

    public List<NutriListModel> getNutriList() {
        return nutriList;
    }
}
