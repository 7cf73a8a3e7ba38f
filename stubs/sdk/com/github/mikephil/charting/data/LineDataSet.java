// Stand-in for MPAndroidChart 2.x's LineDataSet (charts; not served): the entries of one line
// and how it is drawn (colour, circle colour, optional fill and dashes).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Keeps each drawing setting as a plain stored value; enableDashedLine only records its lengths
 * and phase, whereas MPAndroidChart builds a DashPathEffect from them for drawing the line.
 */
public class LineDataSet extends DataSet<Entry> {

    private int circleColor = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private boolean drawFilled;
    private float dashLineLength;
    private float dashSpaceLength;
    private float dashPhase;
    private boolean dashed;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dashLineLength = lineLength;
        this.dashSpaceLength = spaceLength;
        this.dashPhase = phase;
        this.dashed = true;
    }

    public boolean isDashedLineEnabled() {
        return dashed;
    }

    public float getDashLineLength() {
        return dashLineLength;
    }

    public float getDashSpaceLength() {
        return dashSpaceLength;
    }

    public float getDashPhase() {
        return dashPhase;
    }
}
