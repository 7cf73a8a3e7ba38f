/*
 * Serializable entry pairing an elements string with a level and a description. The natural order
 * is ascending by level through Double.compare, which places NaN after every other value.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;

public class CheckElementModel implements Serializable, Comparable<CheckElementModel> {
    private String elements;
    private double level;
    private String description;

    public String getElements() {
        return elements;
    }

    public double getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(CheckElementModel another) {
        return Double.compare(level, another.level);
    }
}
