/*
 * Reply holder exposing one comment_id string, read-only.
 */
package com.android.pwel.pwel.model;

public class CommentLikeResultModel {
    private String comment_id;

    public String getComment_id() {
        return comment_id;
    }
}
