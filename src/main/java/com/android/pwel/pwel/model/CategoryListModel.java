/*
 * Pairs a category name with a float count, both read-only.
 */
package com.android.pwel.pwel.model;

public class CategoryListModel {
    private String cateName;
    private float count;

    public String getCateName() {
        return cateName;
    }

    public float getCount() {
        return count;
    }
}
