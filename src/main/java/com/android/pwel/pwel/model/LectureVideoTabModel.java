/*
 * Pairs a status code with a list of category names as plain strings; both fields are only read.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class LectureVideoTabModel {
    private int status;
    private List<String> category_list;

    public int getStatus() {
        return status;
    }

    public List<String> getCategory_list() {
        return category_list;
    }
}
