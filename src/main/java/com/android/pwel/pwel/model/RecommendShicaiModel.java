/*
 * Read-only recommended food with shicai, img and tag strings; it has no zhaiyao, unlike
 * NutritionalItemModel.
 */
package com.android.pwel.pwel.model;

/**
 * One recommended food (shicai_list item).
 */
public class RecommendShicaiModel {
    private String shicai;
    private String img;
    private String tag;

    public String getShicai() {
        return shicai;
    }

    public String getImg() {
        return img;
    }

    public String getTag() {
        return tag;
    }
}
