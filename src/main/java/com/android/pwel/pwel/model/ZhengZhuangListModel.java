package com.android.pwel.pwel.model;

/**
 * One of the user's symptoms with its page url (PeoPleHeathActivity).
 */
public class ZhengZhuangListModel {
    private String zhengzhuang;
    private String url;

    public String getZhengzhuang() {
        return zhengzhuang;
    }

    public String getUrl() {
        return url;
    }
}
