// Stand-in for MPAndroidChart 2.x's YAxis (charts; not served): the left or right value axis,
// its range (fixed or from the data), label count and head room.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency axisDependency;
    private int labelCount = 6;
    /** Head room above the largest value, in percent of the range. */
    private float spaceTop = 10f;
    private float axisMinValue = Float.NaN;
    private float axisMaxValue = Float.NaN;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    /** NaN when not set: the range then starts at 0 or the smallest value. */
    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    /** NaN when not set: the range then ends at the largest value plus spaceTop. */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
