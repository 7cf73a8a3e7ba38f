/*
 * Single integer status, readable through its getter only.
 */
package com.android.pwel.pwel.model;

public class FeedStatusModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
