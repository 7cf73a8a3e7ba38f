package com.android.pwel.pwel.model;

/**
 * One effect of the search answer (gongxiao_list item, SearchResultFragment).
 */
public class NutritionalSupplementsModel {
    private String gongxiao;
    private String img;
    private String zhaiyao;

    public String getGongxiao() {
        return gongxiao;
    }

    public String getImg() {
        return img;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }
}
