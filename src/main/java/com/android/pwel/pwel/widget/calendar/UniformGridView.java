/*
 * Lays out views from an adapter in equal slots of a grid that fills row by row: the child at
 * index i sits at column i % width and row i / width. notifyDataSetChanged builds or reuses every
 * child through the adapter, and refreshCell replaces a single child. onMeasure and onLayout
 * divide the available space by the adapter's counts. refreshCell reads the adapter without a null
 * check, so an adapter must be set before it is called.
 */
package com.android.pwel.pwel.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 等分的网格: 宽getWidthCount()列, 高getHeightCount()行, 每格一样大, 格子的视图由适配器给出.
 */
public class UniformGridView extends ViewGroup {

    /**
     * Supplies the grid's column and row counts and the view for each cell; a convertView passed
     * back can be returned unchanged to keep that child.
     */
    public interface UniformGridViewAdapter {
        int getWidthCount();

        int getHeightCount();

        View getView(int widthIndex, int heightIndex, UniformGridView parent, View convertView);
    }

    private UniformGridViewAdapter mAdapter;

    public UniformGridView(Context context) {
        super(context);
    }

    public UniformGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUniformGridViewAdapter(UniformGridViewAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    /** 重新取每一格的视图, 已有的视图作为convertView交回适配器 */
    public void notifyDataSetChanged() {
        if (mAdapter == null) {
            removeAllViews();
            return;
        }
        int w = mAdapter.getWidthCount();
        // For example, 7 columns by 6 rows gives 42 cells, and index 9 is asked for as column 2,
        // row 1 (9 % 7 and 9 / 7).
        int count = w * mAdapter.getHeightCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = mAdapter.getView(i % w, i / w, this, old);
            // A returned view that differs from the old one replaces it at the same index, so the
            // child order keeps matching the cell order.
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Children left over from a larger grid are dropped from the end until only count remain.
        while (getChildCount() > count) {
            removeViewAt(count);
        }
        requestLayout();
    }

    /** 刷新一格 */
    protected void refreshCell(int widthIndex, int heightIndex) {
        // Uses the same row-major index as notifyDataSetChanged and onLayout; an index past the
        // current children is ignored.
        int index = heightIndex * mAdapter.getWidthCount() + widthIndex;
        if (index < getChildCount()) {
            View old = getChildAt(index);
            View view = mAdapter.getView(widthIndex, heightIndex, this, old);
            if (view != old) {
                removeViewAt(index);
                addView(view, index);
            }
        }
    }

    protected UniformGridViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A missing adapter or a zero count is treated as one cell, so the divisions below never
        // divide by zero.
        int w = mAdapter == null ? 1 : Math.max(1, mAdapter.getWidthCount());
        int h = mAdapter == null ? 1 : Math.max(1, mAdapter.getHeightCount());
        // Integer division can leave a few pixels unused at the right edge; for example, 1080 px
        // over 7 columns gives 154 px cells with 2 px spare.
        int cellW = width / w;
        int cellH;
        // With an exact height, the rows share it equally. Otherwise each child is measured at the
        // cell width with a free height, and the tallest one sets the row height: children 40, 55
        // and 48 px tall make every row 55 px.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            cellH = MeasureSpec.getSize(heightMeasureSpec) / h;
        } else {
            cellH = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cellH = Math.max(cellH, child.getMeasuredHeight());
            }
        }
        // This second pass forces every child to exactly one cell, so all cells end up the same
        // size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : cellH * h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null) {
            return;
        }
        int w = Math.max(1, mAdapter.getWidthCount());
        int h = Math.max(1, mAdapter.getHeightCount());
        // Cell sizes come from the final bounds rather than the measured sizes, so the positions
        // match the frame this view actually received.
        int cellW = (r - l) / w;
        int cellH = (b - t) / h;
        for (int i = 0; i < getChildCount(); i++) {
            int x = i % w * cellW;
            int y = i / w * cellH;
            getChildAt(i).layout(x, y, x + cellW, y + cellH);
        }
    }
}
