/*
 * Wraps one read-only id string, with no setter.
 */
package com.android.pwel.pwel.model;

public class CommunityLikeModel {
    private String id;

    public String getId() {
        return id;
    }
}
