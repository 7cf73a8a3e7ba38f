// Stand-in for MPAndroidChart 2.x's chart base (charts; not served): a view that keeps its data
// and settings and draws the grid, the axes, the x labels, the legend and the description;
// LineChart and BarChart draw the data itself. It is a ViewGroup (the code calls
// removeAllViews on a chart) with no children. Touch, zoom and animation settings are only kept:
// the whole data is drawn at once, and setScaleMinima/centerViewTo choose which x-indexes show.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;
import java.util.Locale;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {

    private T data;
    private String description = "";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private boolean highlightIndicatorEnabled = true;
    private boolean drawBorders;
    private float borderWidth = 1f;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float scaleMinX = 1f;
    private float scaleMinY = 1f;
    private float centerXIndex = Float.NaN;
    private int animationDurationY;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The data area, in pixels, worked out on each draw. */
    protected final RectF content = new RectF();
    /** Visible x range, worked out on each draw: the first x-index shown and how many are shown. */
    protected float xStart;
    protected float xVisible;
    /** Value range of the left axis, worked out on each draw. */
    protected float yMin;
    protected float yMax;

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    // ----- data -----

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the no-data text shows until new data is set. */
    public void clear() {
        data = null;
        invalidate();
    }

    public boolean isEmpty() {
        return data == null || data.getYValCount() == 0;
    }

    // ----- settings: setters keep the value, getters return it -----

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public String getNoDataTextDescription() {
        return noDataTextDescription;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        this.highlightIndicatorEnabled = enabled;
    }

    public boolean isHighlightIndicatorEnabled() {
        return highlightIndicatorEnabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public boolean isDrawBordersEnabled() {
        return drawBorders;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    /** Zoom floor: with scaleX above 1, only xValCount / scaleX x-indexes show at once. */
    public void setScaleMinima(float scaleX, float scaleY) {
        this.scaleMinX = Math.max(1f, scaleX);
        this.scaleMinY = Math.max(1f, scaleY);
        invalidate();
    }

    public float getScaleMinimaX() {
        return scaleMinX;
    }

    public float getScaleMinimaY() {
        return scaleMinY;
    }

    /** Puts this x-index at the centre of the visible range (kept within the data). */
    public void centerViewTo(int xIndex, float yVal, YAxis.AxisDependency axis) {
        // This stub keeps only the x-index for the next draw and ignores the y value and axis,
        // whereas MPAndroidChart moves its viewport to both the x-index and the y value.
        this.centerXIndex = xIndex;
        invalidate();
    }

    /** Kept only: the data is drawn in full straight away. */
    public void animateY(int durationMillis) {
        this.animationDurationY = durationMillis;
        invalidate();
    }

    public int getAnimationDurationY() {
        return animationDurationY;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    // ----- drawing -----

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No children.
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float xPixel(float xIndex) {
        return content.left + (xIndex - xStart + 0.5f) * content.width() / xVisible;
    }

    protected float yPixel(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    /** Pixel width of one x-index slot. */
    protected float slotWidth() {
        return content.width() / xVisible;
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            drawNoData(canvas);
            return;
        }
        computeRanges();
        computeContent();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawGrid(canvas);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        drawAxes(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(dp(borderWidth));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void drawNoData(Canvas canvas) {
        // This stub draws one line, the description taking the place of the no-data text, whereas
        // MPAndroidChart draws the no-data text and, when a description is set, draws it on a
        // second line below.
        String text = noDataTextDescription != null && noDataTextDescription.length() > 0
                ? noDataTextDescription : noDataText;
        textPaint.setColor(Color.rgb(247, 189, 51));
        textPaint.setTextSize(dp(12f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    private void computeRanges() {
        float dataMin = data.getYMin();
        float dataMax = data.getYMax();
        float min = Float.isNaN(axisLeft.getAxisMinValue()) ? Math.min(0f, dataMin) : axisLeft.getAxisMinValue();
        float max;
        if (Float.isNaN(axisLeft.getAxisMaxValue())) {
            max = dataMax + Math.abs(dataMax - min) * axisLeft.getSpaceTop() / 100f;
        } else {
            max = axisLeft.getAxisMaxValue();
        }
        if (max <= min) {
            max = min + 1f;
        }
        yMin = min;
        yMax = max;

        int count = Math.max(1, data.getXValCount());
        int lastIndex = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                lastIndex = Math.max(lastIndex, e.getXIndex());
            }
        }
        count = Math.max(count, lastIndex + 1);
        xVisible = scaleMinX > 1f ? Math.max(1f, count / scaleMinX) : count;
        float start = Float.isNaN(centerXIndex) ? 0f : centerXIndex + 0.5f - xVisible / 2f;
        xStart = Math.max(0f, Math.min(start, count - xVisible));
    }

    private void computeContent() {
        float left = getPaddingLeft() + dp(10f);
        float right = getWidth() - getPaddingRight() - dp(10f);
        float top = getPaddingTop() + dp(10f);
        float bottom = getHeight() - getPaddingBottom() - dp(10f);
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left += textPaint.measureText(formatValue(yMax)) + dp(5f);
        }
        textPaint.setTextSize(dp(axisRight.getTextSize()));
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            right -= textPaint.measureText(formatValue(yMax)) + dp(5f);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            float h = textPaint.getFontSpacing() + dp(4f);
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                top += h;
            } else {
                bottom -= h;
            }
        }
        if (legend.isEnabled() && hasLegendEntries()) {
            textPaint.setTextSize(dp(legend.getTextSize()));
            bottom -= Math.max(textPaint.getFontSpacing(), dp(legend.getFormSize())) + dp(6f);
        }
        content.set(left, top, right, bottom);
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (int i = (int) Math.floor(xStart); i < xStart + xVisible; i++) {
                float x = xPixel(i);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                int n = axis.getLabelCount();
                for (int i = 0; i < n; i++) {
                    float y = content.bottom - content.height() * i / (n - 1);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
                break;
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(1f));
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(xAxis.getAxisLineColor());
                float y = top ? content.top : content.bottom;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                drawXLabels(canvas, top);
            }
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, -dp(5f));
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, dp(5f));
    }

    private void drawXLabels(Canvas canvas, boolean top) {
        List<String> labels = data.getXVals();
        if (labels.isEmpty()) {
            return;
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        int step;
        if (xAxis.getLabelsToSkip() >= 0) {
            step = xAxis.getLabelsToSkip() + 1;
        } else {
            float widest = 0f;
            for (String label : labels) {
                widest = Math.max(widest, textPaint.measureText(label));
            }
            float needed = widest + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
            step = Math.max(1, (int) Math.ceil(needed / slotWidth()));
        }
        float y = top ? content.top - dp(4f) - textPaint.descent()
                : content.bottom + dp(4f) - textPaint.ascent();
        int first = (int) Math.ceil(xStart - 0.5f);
        int last = (int) Math.floor(xStart + xVisible - 0.5f);
        for (int i = Math.max(0, first); i <= last && i < labels.size(); i += step) {
            String label = labels.get(i);
            if (label == null) {
                continue;
            }
            float w = textPaint.measureText(label);
            float x = xPixel(i) - w / 2f;
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                x = Math.max(content.left, Math.min(x, content.right - w));
            }
            canvas.drawText(label, x, y, textPaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float offset) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (axis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(axis.getTextSize()));
            textPaint.setColor(axis.getTextColor());
            textPaint.setTextAlign(align);
            int n = axis.getLabelCount();
            for (int i = 0; i < n; i++) {
                float value = yMin + (yMax - yMin) * i / (n - 1);
                float y = content.bottom - content.height() * i / (n - 1) - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(formatValue(value), x + offset, y, textPaint);
            }
        }
    }

    private boolean hasLegendEntries() {
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || !hasLegendEntries()) {
            return;
        }
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        float lineHeight = Math.max(textPaint.getFontSpacing(), form);
        float centerY = getHeight() - getPaddingBottom() - dp(10f) - lineHeight / 2f;
        float x = content.left;
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            String label = set.getLabel();
            if (label == null || label.length() == 0) {
                continue;
            }
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2f, centerY, form / 2f, paint);
            } else {
                canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, paint);
            }
            x += form + dp(5f);
            canvas.drawText(label, x, centerY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            x += textPaint.measureText(label) + dp(legend.getXEntrySpace());
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || description.length() == 0) {
            return;
        }
        textPaint.setTextSize(dp(9f));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - getPaddingRight() - dp(10f),
                getHeight() - getPaddingBottom() - dp(10f), textPaint);
    }

    /** Value text: whole numbers without decimals, others with one. */
    protected static String formatValue(float value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e9f) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
