/*
 * Read-only pair of a shicai string and an img string.
 */
package com.android.pwel.pwel.model;

public class CompleteShiCaiModel {
    private String shicai;
    private String img;

    public String getShicai() {
        return shicai;
    }

    public String getImg() {
        return img;
    }
}
