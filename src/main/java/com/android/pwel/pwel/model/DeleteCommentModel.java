/*
 * One read-only id string with a getter.
 */
package com.android.pwel.pwel.model;

public class DeleteCommentModel {
    private String id;

    public String getId() {
        return id;
    }
}
