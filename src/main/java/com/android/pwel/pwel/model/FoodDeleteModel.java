/*
 * Status integer only, with a getter and nothing to set it.
 */
package com.android.pwel.pwel.model;

public class FoodDeleteModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
