/*
 * Status-only model: one integer field exposed through a getter.
 */
package com.android.pwel.pwel.model;

public class AddFoodModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
