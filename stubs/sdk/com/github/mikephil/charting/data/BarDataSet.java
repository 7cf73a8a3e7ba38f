// Stand-in for MPAndroidChart 2.x's BarDataSet (charts; not served): the entries of one bar
// series, its colour, shadow colour and the share of each slot left as gap.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float barSpacePercent = 15f;
    private int barShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }

    public void setBarShadowColor(int color) {
        this.barShadowColor = color;
    }

    public int getBarShadowColor() {
        return barShadowColor;
    }
}
