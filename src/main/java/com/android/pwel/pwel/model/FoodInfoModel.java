/*
 * Read-only food record: status, isEat and isColl integers; name, summary, remark and img strings;
 * nutrient and unit lists; and a double defaultValue with a defaultUnit string.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class FoodInfoModel {
    private int status;
    private int isEat;
    private String name;
    private int isColl;
    private String summary;
    private String remark;
    private String img;
    private List<FoodInfoNutriListModel> nutriList;
    /**
     * Each unit entry carries its own perg, maxUnit and minUnit values; see FoodInfoUnitListModel.
     */
    private List<FoodInfoUnitListModel> unitList;
    private double defaultValue;
    private String defaultUnit;

    public int getStatus() {
        return status;
    }

    public int getIsEat() {
        return isEat;
    }

    public String getName() {
        return name;
    }

    public int getIsColl() {
        return isColl;
    }

    public String getSummary() {
        return summary;
    }

    public String getRemark() {
        return remark;
    }

    public String getImg() {
        return img;
    }

    public List<FoodInfoNutriListModel> getNutriList() {
        return nutriList;
    }

    public List<FoodInfoUnitListModel> getUnitList() {
        return unitList;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getDefaultUnit() {
        return defaultUnit;
    }
}
