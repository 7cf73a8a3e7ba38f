// Stand-in for MPAndroidChart 2.x's LineChart (charts; not served): draws each LineDataSet as a
// line through its points (dashed if asked, filled down to the base if asked), with a circle
// on each point and the values above them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        LineData data = getData();
        float base = yPixel(Math.max(yMin, Math.min(0f, yMax)));
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xPixel(e.getXIndex());
                float y = yPixel(e.getVal());
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled() && entries.size() > 1) {
                Path fill = new Path(line);
                fill.lineTo(xPixel(entries.get(entries.size() - 1).getXIndex()), base);
                fill.lineTo(xPixel(entries.get(0).getXIndex()), base);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(set.getFillColor());
                // Scales a fixed 85 by the fill colour's own alpha, so a colour with alpha 128
                // gives 85 * 128 / 255 = 42; the library's LineChart instead sets the paint alpha
                // to the data set's fill alpha (85 by default) and ignores the colour's alpha.
                paint.setAlpha(85 * Color.alpha(set.getFillColor()) / 255);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(set.getColor());
            paint.setPathEffect(set.isDashedLineEnabled()
                    ? new DashPathEffect(new float[]{set.getDashLineLength(), set.getDashSpaceLength()}, set.getDashPhase())
                    : null);
            canvas.drawPath(line, paint);
            paint.setPathEffect(null);

            paint.setStyle(Paint.Style.FILL);
            // Only solid dots are drawn here, while the library's LineChart by default also
            // punches a hole into each circle.
            paint.setColor(set.getCircleColor());
            for (Entry e : entries) {
                canvas.drawCircle(xPixel(e.getXIndex()), yPixel(e.getVal()), dp(4f), paint);
            }

            if (set.isDrawValuesEnabled() && Color.alpha(data.getValueTextColor()) != 0) {
                textPaint.setTextSize(dp(data.getValueTextSize()));
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                for (Entry e : entries) {
                    canvas.drawText(formatValue(e.getVal()), xPixel(e.getXIndex()),
                            yPixel(e.getVal()) - dp(6f), textPaint);
                }
            }
        }
    }
}
