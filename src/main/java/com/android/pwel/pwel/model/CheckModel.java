/*
 * Mutable entry with level, gongxiao and description. Level has a setter but no getter; it only
 * decides ordering.
 */
package com.android.pwel.pwel.model;

public class CheckModel implements Comparable<CheckModel> {
    private double level;
    private String gongxiao;
    private String description;

    public void setLevel(double level) {
        this.level = level;
    }

    public String getGongxiao() {
        return gongxiao;
    }

    public void setGongxiao(String gongxiao) {
        this.gongxiao = gongxiao;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Higher level first, so the most harmful entries come first after Collections.sort.
     */
    @Override
    public int compareTo(CheckModel another) {
        // The arguments are swapped: for levels 5.5 and 3.0, compare(3.0, 5.5) is negative, so the
        // 5.5 entry sorts first.
        return Double.compare(another.level, level);
    }
}
