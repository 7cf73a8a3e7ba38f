/*
 * Status, food_name and a shicailist of ShicaiEntity items. The list is typed as ArrayList rather
 * than List, so the getter returns the concrete class.
 */
package com.android.pwel.pwel.model;

import java.util.ArrayList;

public class DefinedFoodInfoModel {
    private int status;
    private String food_name;
    private ArrayList<ShicaiEntity> shicailist;

    public int getStatus() {
        return status;
    }

    public String getFood_name() {
        return food_name;
    }

    public ArrayList<ShicaiEntity> getShicailist() {
        return shicailist;
    }
}
