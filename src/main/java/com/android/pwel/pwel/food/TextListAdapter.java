/*
 * A generic adapter that shows each item as one line of text in a shared row layout. getView
 * reuses rows through a holder in the tag and hands each item to bindText. bindText shows toString
 * by default, and subclasses override it to pick a field. Items come either from the constructor
 * list or through setData.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pwel.pwel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 以单行文字显示每个条目的通用适配器
 */
public class TextListAdapter<T> extends BaseAdapter {

    /**
     * 数据条目
     */
    private List<T> items = new ArrayList<T>();
    /**
     * 用于加载布局的Context
     */
    private Context context;

    /**
     * Starts with an empty list; rows appear after setData.
     */
    public TextListAdapter(Context context) {
        this.context = context;
    }

    public TextListAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Copies data into the held list. Null data changes nothing and sends no notice, while an
     * empty list clears all rows. When the list came from the constructor, the caller's list is
     * cleared and refilled too.
     */
    public void setData(List<T> data) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        if (data != null) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder=null;
        if (convertView == null) {
            holder=new TextViewHolder();
            convertView = View.inflate(context, R.layout.activity_text_item_layout, null);
            holder.textView=(TextView)convertView.findViewById(R.id.text_name);
            convertView.setTag(holder);
        }else{
            holder=(TextViewHolder)convertView.getTag();
        }
        bindText(items.get(position),holder.textView);
        return convertView;
    }

    protected void bindText(T t, TextView textView) {
        textView.setText(t.toString());
    }

    class TextViewHolder {
        TextView textView;
    }
}
