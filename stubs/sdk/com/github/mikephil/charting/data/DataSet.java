// Stand-in for MPAndroidChart 2.x's DataSet (charts; not served): the shared part of a line or
// bar data set, a labelled list of entries with a colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawValues = true;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /** The entry at this x-index; when there is none, the one with the nearest x-index (null if empty). */
    public T getEntryForXIndex(int xIndex) {
        T nearest = null;
        for (T e : entries) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
            if (nearest == null || Math.abs(e.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex)) {
                nearest = e;
            }
        }
        return nearest;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : entries) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** The entry at this position of the list. */
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }
}
