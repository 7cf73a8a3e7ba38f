/*
 * Serializable caipu, img and link strings, so that it can travel inside FoodDetailEntity, which
 * is also Serializable.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;

public class CookBookModel implements Serializable {
    private String caipu;
    private String img;
    private String link;

    public String getCaipu() {
        return caipu;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
