/*
 * Read-only food entry: four strings named shicai, img, zhaiyao and tag plus the suitable int.
 */
package com.android.pwel.pwel.model;

/**
 * One food with its suitability: 0 forbidden, 1 eat little, 2 suitable (NutriltionalCategoryFragment,
 * SearchResultFragment).
 */
public class NutritionalCategoryItemModel {
    private String shicai;
    private String img;
    private String zhaiyao;
    private String tag;
    /**
     * Kept as a bare int; an absent key leaves 0, which matches the first listed level.
     */
    private int suitable;

    public String getShicai() {
        return shicai;
    }

    public String getImg() {
        return img;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }

    public String getTag() {
        return tag;
    }

    public int getSuitable() {
        return suitable;
    }
}
