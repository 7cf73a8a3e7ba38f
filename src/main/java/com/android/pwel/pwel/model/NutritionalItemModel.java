/*
 * Read-only food entry with shicai, img and zhaiyao strings; unlike NutritionalCategoryItemModel
 * it has no tag or suitable.
 */
package com.android.pwel.pwel.model;

/**
 * One food (shicai_list item).
 */
public class NutritionalItemModel {
    private String shicai;
    private String img;
    private String zhaiyao;

    public String getShicai() {
        return shicai;
    }

    public String getImg() {
        return img;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }
}
