/*
 * Serializable entry holding a gongxiao string, a numeric level and a description. compareTo
 * orders by level ascending, so a sort puts the lowest level first, unlike CheckModel.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;

public class CheckEffectModel implements Serializable, Comparable<CheckEffectModel> {
    private String gongxiao;
    private double level;
    private String description;

    public String getGongxiao() {
        return gongxiao;
    }

    public double getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(CheckEffectModel another) {
        return Double.compare(level, another.level);
    }
}
