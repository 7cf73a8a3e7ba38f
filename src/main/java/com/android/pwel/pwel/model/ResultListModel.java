/*
 * Read-only food row: key, name, image, recom and summary strings plus the isEat int.
 */
package com.android.pwel.pwel.model;

/**
 * One food (resultList item). isEat 2 marks a favourite food.
 */
public class ResultListModel {
    private String foodKey;
    private String name;
    private String img;
    private String recom;
    private String summary;
    /**
     * An int flag, not a boolean; an absent key leaves 0, which is not the favourite value.
     */
    private int isEat;

    public String getFoodKey() {
        return foodKey;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getRecom() {
        return recom;
    }

    public String getSummary() {
        return summary;
    }

    public int getIsEat() {
        return isEat;
    }
}
