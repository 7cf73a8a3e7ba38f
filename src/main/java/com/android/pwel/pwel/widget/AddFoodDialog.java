/*
 * Shows AddListModel entries in a dialog and opens EatHistoryFoodDetailActivity for the one
 * tapped. setData fills the shared mList and records the day. The anonymous BaseAdapter and the
 * click listener both read that list by position, so they see whatever setData last stored. A tap
 * passes the entry's food key and mid, plus the stored day, to the detail screen and then closes
 * the dialog.
 */
package com.android.pwel.pwel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.model.AddListModel;
import com.android.pwel.pwel.profile.EatHistoryFoodDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 饮食记录底部的"添加"对话框: 列出服务器按当天所缺的类别推荐的食物, 点一个打开它的详情, 在那里加到推荐的那一餐.
 */
public class AddFoodDialog extends Dialog {

    private final Activity mActivity;
    /**
     * Owned by the dialog; setData copies entries into it instead of keeping the caller's list.
     */
    private final List<AddListModel> mList = new ArrayList<>();
    /**
     * Forwarded unchanged to the detail screen on every tap.
     */
    private int mDaytime;

    public AddFoodDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setContentView(R.layout.dialog_add_food_layout);
        setTitle(R.string.add_food_title);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row view is inflated only when there is none to recycle; recycled rows
                    // just get new text.
                    convertView = View.inflate(mActivity, R.layout.dialog_add_food_item_layout, null);
                }
                AddListModel model = mList.get(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(model.getName());
                ((TextView) convertView.findViewById(R.id.cate_name)).setText(model.getCateName());
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddListModel model = mList.get(position);
                // The arguments after the mid are the same fixed values for every entry.
                EatHistoryFoodDetailActivity.launch(mActivity, model.getFoodKey(), mDaytime, model.getMid(), false, 0.0, null);
                dismiss();
            }
        });
    }

    /** 推荐的食物和那一天(秒) */
    public void setData(List<AddListModel> list, int daytime) {
        // Old entries are dropped first, so a null list leaves the dialog empty instead of showing
        // earlier data.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mDaytime = daytime;
    }
}
