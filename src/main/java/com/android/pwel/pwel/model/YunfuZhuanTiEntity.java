package com.android.pwel.pwel.model;

/**
 * One topic article of the search answer (zhuanti_list item, SearchResultFragment).
 */
public class YunfuZhuanTiEntity {
    private String title;
    private String img;
    private String zhaiyao;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }

    public String getUrl() {
        return url;
    }
}
