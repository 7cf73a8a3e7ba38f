/*
 * Interface for lists that report item taps through the nested OnItemClickListener; HListView
 * implements it.
 */
package com.android.pwel.pwel.widget;

import android.view.View;

/**
 * 条目可点击的列表(HListView)
 */
public interface ClickableList<T> {

    interface OnItemClickListener {
        void onItemClick(ClickableList<?> parent, View view, int position, long id);
    }
}
