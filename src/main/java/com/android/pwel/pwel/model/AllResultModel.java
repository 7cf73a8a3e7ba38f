/*
 * Holds a single integer status, readable but never set here.
 */
package com.android.pwel.pwel.model;

public class AllResultModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
