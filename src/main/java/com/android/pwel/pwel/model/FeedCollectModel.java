/*
 * Integer status with a getter and no setter.
 */
package com.android.pwel.pwel.model;

public class FeedCollectModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
