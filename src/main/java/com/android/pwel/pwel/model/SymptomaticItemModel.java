package com.android.pwel.pwel.model;

/**
 * One symptom (ZhengZhuangActivity, SearchResultFragment). Also the answer class of
 * set_zhengzhuang, whose content is not read.
 */
public class SymptomaticItemModel {
    private String zhengzhuang;
    private String img;
    private String zhaiyao;
    private String url;

    public String getZhengzhuang() {
        return zhengzhuang;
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
