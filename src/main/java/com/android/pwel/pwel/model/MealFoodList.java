package com.android.pwel.pwel.model;

/**
 * One food inside a meal of the getMealInfo answer. mid is not read from the server by the
 * callers: HomeFragment stamps each food with its meal's mid.
 */
public class MealFoodList {
    private int mid;
    private String foodKey;
    private String foodName;
    private double count;
    private String unit;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getFoodKey() {
        return foodKey;
    }

    public String getFoodName() {
        return foodName;
    }

    public double getCount() {
        return count;
    }

    public String getUnit() {
        return unit;
    }
}
