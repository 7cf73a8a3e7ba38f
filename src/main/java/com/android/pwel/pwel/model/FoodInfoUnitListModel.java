/*
 * Read-only unit entry: a unitName string, an integer perg, and double maxUnit and minUnit values,
 * all exposed through getters.
 */
package com.android.pwel.pwel.model;

public class FoodInfoUnitListModel {
    private String unitName;
    private int perg;
    private double maxUnit;
    private double minUnit;

    public String getUnitName() {
        return unitName;
    }

    public int getPerg() {
        return perg;
    }

    public double getMaxUnit() {
        return maxUnit;
    }

    public double getMinUnit() {
        return minUnit;
    }
}
