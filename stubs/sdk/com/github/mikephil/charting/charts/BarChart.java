// Stand-in for MPAndroidChart 2.x's BarChart (charts; not served): draws each BarEntry as a bar
// in its x-index slot (sets side by side), with an optional full-height shadow behind it and the
// values above or inside the bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    /** Values are drawn only while no more than this many entries are in view. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public int getMaxVisibleValueCount() {
        return maxVisibleValueCount;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        int sets = Math.max(1, data.getDataSetCount());
        float slot = slotWidth();
        float base = yPixel(Math.max(yMin, Math.min(0f, yMax)));
        // This stub counts every entry of the data and ignores zoom, unlike MPAndroidChart, which
        // compares against this limit multiplied by the current x zoom.
        boolean drawValues = data.getYValCount() <= maxVisibleValueCount
                && Color.alpha(data.getValueTextColor()) != 0;
        paint.setPathEffect(null);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSets().get(s);
            float barWidth = slot * (1f - set.getBarSpacePercent() / 100f) / sets;
            for (BarEntry e : set.getEntries()) {
                float center = xPixel(e.getXIndex()) - slot * (1f - set.getBarSpacePercent() / 100f) / 2f
                        + barWidth * (s + 0.5f);
                float left = center - barWidth / 2f;
                float right = center + barWidth / 2f;
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(set.getBarShadowColor());
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                float top = yPixel(e.getVal());
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                if (drawValues && set.isDrawValuesEnabled()) {
                    textPaint.setTextSize(dp(data.getValueTextSize()));
                    textPaint.setColor(data.getValueTextColor());
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float y = drawValueAboveBar ? top - dp(4f) : top + dp(4f) - textPaint.ascent();
                    canvas.drawText(formatValue(e.getVal()), center, y, textPaint);
                }
            }
        }
    }
}
