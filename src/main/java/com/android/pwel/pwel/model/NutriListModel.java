package com.android.pwel.pwel.model;

import java.io.Serializable;

/**
 * One nutrient of the getHistoryDetail answer. Serializable because HomeFragment passes an
 * ArrayList of them to NutriActivity as an Intent extra.
 */
public class NutriListModel implements Serializable {
    private String nutriName;
    private String words;
    private int nutriFlag;

    public String getNutriName() {
        return nutriName;
    }

    public String getWords() {
        return words;
    }

    public int getNutriFlag() {
        return nutriFlag;
    }
}
