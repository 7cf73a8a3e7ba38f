/*
 * Holds one history food: key, name, summary and image are read-only, while count and unitName
 * have setters so callers can change the amount and unit after the list is built.
 */
package com.android.pwel.pwel.model;

/**
 * One recently eaten food (HistoryFoodFragment). isChecked is local state for the row's checkbox.
 */
public class MyFoodHistoryResultListModel {
    private String foodKey;
    private String name;
    private String summary;
    private String img;
    /**
     * A double, so fractional amounts such as 0.5 are kept.
     */
    private double count;
    private String unitName;
    /**
     * Defaults to false, so every row starts unchecked until setIsChecked runs.
     */
    private boolean isChecked;

    public String getFoodKey() {
        return foodKey;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getImg() {
        return img;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
