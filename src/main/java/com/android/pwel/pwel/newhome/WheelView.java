/*
 * Places adapter drawables evenly around a circle and turns touch drags into rotation. setAdapter
 * fetches every drawable once and resets the wheel; onDraw positions each item from its index and
 * mRotation. A drag changes mRotation by the finger's angular movement, and on release settle
 * snaps to the nearest item and reports a new selection; a release without movement is a tap on
 * whichever circle contains the point.
 */
package com.android.pwel.pwel.newhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择轮: 适配器的每一项是圆周上的一个圆, 转到最上方的一项为选中项.
 * 拖动转轮, 松手后停在最近的一项上, 选中项变了就回调OnWheelItemSelectListener;
 * 点一下某个圆回调OnWheelItemClickListener.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectListener {
        void onWheelItemSelected(WheelView parent, Drawable itemDrawable, int position);
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }

    private WheelArrayAdapter<?> mAdapter;
    private final List<Drawable> mDrawables = new ArrayList<Drawable>();
    private OnWheelItemSelectListener mSelectListener;
    private OnWheelItemClickListener mClickListener;
    /**
     * Index of the item settled at the top; only settle and setAdapter change it.
     */
    private int mSelectedPosition;
    /** 转过的角度(度): 第i项在 -90 + i*step - mRotation 度处, -90度为正上方 */
    private float mRotation;
    private float mDownX;
    private float mDownY;
    /**
     * atan2 angle of the previous touch point, in degrees between -180 and 180.
     */
    private float mLastAngle;
    /**
     * Set once the finger passes mTouchSlop from the down point; it marks the whole gesture as a
     * drag rather than a tap.
     */
    private boolean mMoved;
    private final int mTouchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Drawables are copied out now, so later adapter changes show only after another setAdapter;
     * selection returns to 0 without calling the select listener.
     */
    public void setAdapter(WheelArrayAdapter<?> adapter) {
        mAdapter = adapter;
        mDrawables.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            mDrawables.add(adapter.getDrawable(i));
        }
        mSelectedPosition = 0;
        mRotation = 0;
        invalidate();
    }

    public WheelArrayAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        mClickListener = listener;
    }

    private float step() {
        return 360f / mDrawables.size();
    }

    private float wheelRadius() {
        return Math.min(getWidth(), getHeight()) * 0.4f;
    }

    private float itemRadius(int position) {
        float r = Math.min(getWidth(), getHeight()) * 0.1f;
        // The selected circle is 25% larger, which also widens its tap area in itemAt.
        return position == mSelectedPosition ? r * 1.25f : r;
    }

    private float itemX(int position) {
        // With mRotation 0, item 0 sits at -90 degrees: cos 0 and sin -1 put it at the horizontal
        // center, one wheel radius above the middle, since screen y grows downward.
        return getWidth() / 2f + wheelRadius() * (float) Math.cos(Math.toRadians(-90 + position * step() - mRotation));
    }

    private float itemY(int position) {
        return getHeight() / 2f + wheelRadius() * (float) Math.sin(Math.toRadians(-90 + position * step() - mRotation));
    }

    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mDrawables.size(); i++) {
            int r = (int) itemRadius(i);
            int x = (int) itemX(i);
            int y = (int) itemY(i);
            Drawable drawable = mDrawables.get(i);
            // Bounds are reset every frame because position and size depend on view size, rotation
            // and selection.
            drawable.setBounds(x - r, y - r, x + r, y + r);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items there is nothing to rotate or hit, so the default View handling applies.
        if (mDrawables.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastAngle = angleOf(mDownX, mDownY);
                mMoved = false;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    float angle = angleOf(event.getX(), event.getY());
                    // From 170 to -170 degrees delta is -340; the wrap makes it +20, and
                    // subtracting it from mRotation moves every item by +20, so the items follow
                    // the finger.
                    float delta = angle - mLastAngle;
                    // 跨过±180度时取短的方向
                    mRotation -= delta > 180 ? delta - 360 : (delta < -180 ? delta + 360 : delta);
                    mLastAngle = angle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    settle();
                } else {
                    // isSelected tells the listener whether the tapped circle is the one at the
                    // top.
                    int position = itemAt(event.getX(), event.getY());
                    if (position >= 0 && mClickListener != null) {
                        mClickListener.onWheelItemClick(this, position, position == mSelectedPosition);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still snaps into place, but a cancelled tap never reports a
                // click.
                if (mMoved) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /** 停到最近的一项上 */
    private void settle() {
        int count = mDrawables.size();
        // Nearest whole step: with step 60 and mRotation 100, round(1.67) = 2, so mRotation
        // becomes 120 and item 2 lands at -90 + 120 - 120 = -90, the top.
        int position = Math.round(mRotation / step());
        mRotation = position * step();
        // Only the index is folded into 0..count-1, e.g. -2 with 6 items becomes 4; mRotation
        // keeps its unwrapped value.
        position = ((position % count) + count) % count;
        invalidate();
        // The listener fires only when the settled index differs from the current one.
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            if (mSelectListener != null) {
                mSelectListener.onWheelItemSelected(this, mDrawables.get(position), position);
            }
        }
    }

    private int itemAt(float x, float y) {
        // Circles are tested in index order and the first containing the point wins; -1 means
        // every circle was missed.
        for (int i = 0; i < mDrawables.size(); i++) {
            if (Math.hypot(x - itemX(i), y - itemY(i)) <= itemRadius(i)) {
                return i;
            }
        }
        return -1;
    }
}
