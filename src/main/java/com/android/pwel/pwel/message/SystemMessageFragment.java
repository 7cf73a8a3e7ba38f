/*
 * Lists locally stored system messages with pull-to-refresh. initViews builds the list and
 * adapter, shows the spinner, opens the database helper and calls loadMessages. loadMessages
 * empties the shared messages list, reads every row from the helper's cursor into MessageModel
 * objects, appends them and notifies the adapter. onRefresh repeats the same reload. The adapter
 * reads the messages list directly by position.
 */
package com.android.pwel.pwel.message;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.model.MessageModel;
import com.android.pwel.pwel.search.SearchRecordDao;
import android.support.v4.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list read by MessageAdapter. It is cleared and refilled in place on every load.
     */
    private List<MessageModel> messages = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * Opened in initViews before the first load; loadMessages relies on it being non-null.
     */
    private SearchRecordDao dbHelper;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.system_message_layout;
    }

    public static BaseFragment newInstance() {
        BaseFragment fragment = new SystemMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        ListView listView = (ListView) mFragmentView.findViewById(R.id.listview);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // The spinner is started here and stopped at the end of loadMessages, including when there
        // is no cursor.
        refreshLayout.setRefreshing(true);
        openDatabase();
        loadMessages();
    }

    private void loadMessages() {
        clearMessages();
        // Reads the application's user count and stores it back through saveUserMsg before any
        // rows are read.
        PWApplication.getApplication().getUserMsg();
        int count = PWApplication.getApplication().getUserCount();
        PWApplication.getApplication().saveUserMsg(count);
        List<MessageModel> mesgs = new ArrayList<>();
        Cursor cursor = dbHelper.getMessages();
        // A null cursor ends the load with the list already emptied and the spinner stopped.
        if (cursor == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

            // The first row is read before any moveToNext call, so the cursor must already be on a
            // row when returned. Each row is mapped by column name into a new MessageModel.
            do {
                {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String time = cursor.getString(cursor.getColumnIndex("Time"));
                    String image = cursor.getString(cursor.getColumnIndex("Image"));
                    String url = cursor.getString(cursor.getColumnIndex("Url"));
                    MessageModel mesg = new MessageModel();
                    mesg.setContent(content);
                    mesg.setId(id);
                    mesg.setTime(time);
                    mesg.setImg(image);
                    mesg.setUrl(url);
                    mesg.setTitle(title);
                    mesgs.add(mesg);
                }
            } while (cursor.moveToNext());
            cursor.close();
            // Rows are collected in a local list first and added in one step, then the adapter is
            // notified once.
            if (mesgs != null) {
                messages.addAll(mesgs);
                adapter.notifyDataSetChanged();
            }
        refreshLayout.setRefreshing(false);


    }


    /**
     * Runs at the start of each load so a refresh replaces messages instead of duplicating them.
     */
    private void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
    }

    /**
     * Uses the application context so the helper does not hold onto the activity.
     */
    private void openDatabase() {
        dbHelper = new SearchRecordDao(getActivity().getApplicationContext());
        dbHelper.open();
    }

    @Override
    public void onRefresh() {
        // Re-running loadMessages clears and rereads the whole table; there is no paging.
        refreshLayout.setRefreshing(true);
        loadMessages();
    }

    /**
     * Caches one row's child views in the row's tag so recycled rows skip findViewById. It also
     * records the row's link url.
     */
    class MessageViewHolder {
        TextView timeView;
        TextView titleView;
        ImageView imageView;
        TextView contentView;
        String url;
    }

    /**
     * Counts and binds directly from messages. getItem and getItemId return fixed values, so rows
     * are identified by position only.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            // A new row is inflated and its holder stored as the tag. A recycled row reuses the
            // tagged holder.
            if (convertView == null) {
                holder = new MessageViewHolder();
                convertView = View.inflate(getActivity(), R.layout.message_item_layout, null);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            MessageModel message = messages.get(position);
            holder.timeView.setText(message.getTime());
            holder.titleView.setText(message.getTitle());
            // Images load asynchronously through the image loader's shared instance with its
            // default options.
            ImageLoader.getInstance().displayImage(message.getImg(), holder.imageView);
            holder.contentView.setText(message.getContent());
            holder.url = message.getUrl();
            return convertView;
        }
    }
}
