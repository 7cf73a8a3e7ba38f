package com.android.pwel.pwel.model;

/**
 * One food that getMealInfo suggests for the day (addList), with the meal it would go to.
 */
public class AddListModel {
    private String foodKey;
    private String name;
    private String cateName;
    private int mid;

    public String getFoodKey() {
        return foodKey;
    }

    public String getName() {
        return name;
    }

    public String getCateName() {
        return cateName;
    }

    public int getMid() {
        return mid;
    }
}
