/*
 * Status code only, one private integer with a getter.
 */
package com.android.pwel.pwel.model;

public class CommentResultModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
