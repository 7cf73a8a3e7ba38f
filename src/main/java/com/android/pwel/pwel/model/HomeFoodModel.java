/*
 * Mutable holder of one shicai string, with a getter and a setter.
 */
package com.android.pwel.pwel.model;

public class HomeFoodModel {
    private String shicai;

    public String getShicai() {
        return shicai;
    }

    public void setShicai(String shicai) {
        this.shicai = shicai;
    }
}
