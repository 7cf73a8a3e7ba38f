/*
 * Shows the saved search history as a list, reading a fresh cursor from the hosting SearchActivity
 * each time the fragment resumes and after history is cleared. Each row hands its text back
 * through SearchCallback: tapping the text area fills the box and then searches, while tapping the
 * arrow area only fills the box. A footer row for clearing history is attached only while the
 * cursor has rows. The fragment must live inside a SearchActivity, and setSearchCallback must be
 * called before any tap will do something.
 */
package com.android.pwel.pwel.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;

public class LocalSearchFragment extends BaseFragment {

    private ListView mListView;
    private View mFooterView;
    private LocalRecordAdapter mAdapter;
    /**
     * Replaced on every reload, and each non-null cursor is handed to the activity to manage.
     */
    private Cursor mCursor;
    /**
     * Null until setSearchCallback is called; every use checks for null, so taps do nothing
     * without it.
     */
    private SearchCallback mCallback;

    public static Fragment newInstance() {
        LocalSearchFragment fragment = new LocalSearchFragment();
        // The bundle is empty because the fragment takes no arguments; its callback comes through
        // setSearchCallback instead.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_local_layout;
    }

    @Override
    protected void initViews() {
        mListView = (ListView) mFragmentView.findViewById(R.id.listview);
        // The footer is only built here; reloadRecords decides whether it is attached to the list.
        createFooterView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading records on every resume lets the list show entries inserted by searches made
        // before this fragment was shown.
        reloadRecords();
    }

    /**
     * 底部的视图，用来显示清除历史搜索记录的
     * @return
     */
    private View createFooterView() {
        // Inflated with no parent; the list supplies its layout when the footer is added.
        mFooterView = View.inflate(getActivity(), R.layout.search_local_cache_foot_view, null);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the callback empties the table, the reload sees 0 rows and takes the
                // footer off again.
                if (mCallback != null) {
                    mCallback.clearTable();
                }
                reloadRecords();//清除之后重新加载搜索历史记录
            }
        });
        return mFooterView;
    }

    /**
     * 从SearchActivity得到搜索历史记录
     *
     * @return
     */
    protected Cursor getLocalRecords() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        return ((SearchActivity) getActivity()).getLocalValue();
    }

    /**
     * 重新加载记录列表
     */
    private void reloadRecords() {
        mCursor = getLocalRecords();//搜索历史记录
        if (mCursor != null) {
            getActivity().startManagingCursor(mCursor);//交给Activity管理游标
        }
        // A null cursor counts as zero rows, so no footer is shown.
        int count = mCursor != null ? mCursor.getCount() : 0;//现在的数据库中的历史记录的条数
        int footerViewCount = mListView.getFooterViewsCount();//已有的footer view数量；没有历史记录时删除footer，有记录时才添加
        // Example: with 3 records and no footer, the footer is added once; on a later reload with
        // 0 records and 1 footer, it is removed. The count check keeps the same view from being
        // added twice.
        if (count <= 0) {
            if (footerViewCount > 0) {
                mListView.removeFooterView(mFooterView);
            }
        } else {
            if (footerViewCount <= 0) {
                mListView.addFooterView(mFooterView);
            }
        }
        // A new adapter is built on each reload rather than swapping cursors; autoRequery true
        // lets it requery when the cursor reports changed content.
        mAdapter = new LocalRecordAdapter(getActivity(), mCursor, true);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setSearchCallback(SearchCallback listener) {
        mCallback = listener;
    }

    /**
     * 显示列表的适配器
     */
    class LocalRecordAdapter extends CursorAdapter {
        private static final int VIEW_TYPE_ITEM = 0x01;//item的类别
        private static final int VIEW_TYPE_FOOTER = 0x02;

        public LocalRecordAdapter(Context context, Cursor c) {
            super(context, c);
        }

        public LocalRecordAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView text = (TextView) view.findViewById(R.id.search_result_text);
            // Columns are read by position: 1 is the record name and 2 its type.
            final String name = cursor.getString(1);
            final int recordType = cursor.getInt(2);
            RelativeLayout searchTextLayout = (RelativeLayout)view.findViewById(R.id.search_text_layout);
            // Listeners are set on each bind, so a reused row always reports the name it currently
            // shows.
            searchTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        // Puts the name into the box, then searches it; the search hides the
                        // keyboard again.
                        mCallback.up(name);
                        mCallback.search(name);
                    }
                }
            });

            RelativeLayout upImageLayout = (RelativeLayout) view.findViewById(R.id.up_image_layout);
            upImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback != null){
                        mCallback.up(name);
                    }
                }
            });
            text.setText(name);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(context, R.layout.search_local_item_layout, null);
            bindView(view, context, cursor);
            return view;
        }
    }

    /**
     * 搜索回调
     */
    public static interface SearchCallback {
        /***
         * 开始搜索
         *
         * @param content 搜索内容
         */
        public void search(String content);

        /**
         * In SearchActivity, puts the text into the box and shows the keyboard without searching.
         */
        public void up(String content);

        /**
         * Removes all stored history; the footer listener reloads the list right after calling it.
         */
        public void clearTable();

    }

}
