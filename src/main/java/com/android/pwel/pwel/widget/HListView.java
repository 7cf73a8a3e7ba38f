/*
 * Horizontally scrolling row that builds one child view per adapter item inside a single
 * LinearLayout. setAdapter moves the data-set observer to the new adapter and fills the row. Every
 * later change notification rebuilds all children from scratch. Each item view gets a click
 * handler that passes this view, the item view, its position and the adapter's id to the
 * OnItemClickListener.
 */
package com.android.pwel.pwel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表: 适配器的每个条目排成一行, 可横向滚动, 点击条目回调OnItemClickListener
 */
public class HListView extends HorizontalScrollView implements ClickableList<ListAdapter> {

    /**
     * The single direct child that HorizontalScrollView holds; every item view goes inside it.
     */
    private final LinearLayout mItems;
    private ListAdapter mAdapter;
    private OnItemClickListener mListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops change notifications from the old adapter, which would otherwise
        // rebuild the row from the new adapter's data.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        fillItems();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private void fillItems() {
        // Each rebuild removes all views and calls getView with a null convertView, so no item
        // view is recycled.
        mItems.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final View item = mAdapter.getView(i, null, mItems);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after filling still applies.
                    // The position is fixed when the row is built, while the id is read from the
                    // adapter on each click.
                    if (mListener != null) {
                        mListener.onItemClick(HListView.this, item, position, mAdapter.getItemId(position));
                    }
                }
            });
            mItems.addView(item);
        }
    }
}
