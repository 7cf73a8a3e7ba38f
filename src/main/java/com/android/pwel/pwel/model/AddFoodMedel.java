package com.android.pwel.pwel.model;

public class AddFoodMedel {
    private int status;

    public int getStatus() {
        return status;
    }
}
