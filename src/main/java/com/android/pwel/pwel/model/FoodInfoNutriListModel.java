/*
 * Read-only nutrient name paired with a float nutriPort value.
 */
package com.android.pwel.pwel.model;

public class FoodInfoNutriListModel {
    private String nutriName;
    private float nutriPort;

    public String getNutriName() {
        return nutriName;
    }

    public float getNutriPort() {
        return nutriPort;
    }
}
