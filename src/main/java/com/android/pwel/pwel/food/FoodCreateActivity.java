/*
 * Screen for creating a food: a name field, a done button and a list whose footer holds an "add
 * food" row. onCreate sets the layout and title, then initViews configures the list. A tap on the
 * footer's add_food_layout calls addFoodClick. Rows would be inflated from
 * create_food_item_layout, with food_name and food_num fields looked up through CommonViewHolder.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.util.CommonViewHolder;

/**
 * Description: create food
 */
public class FoodCreateActivity extends BaseActivity {

    private ListView mListView;
    private EditText mInputName;
    private Button mDone;
    /**
     * Created with the activity, so it exists before initViews attaches it to the list.
     */
    private CreateFoodAdapter mAdapter = new CreateFoodAdapter();

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FoodCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_food_layout);
        setActionBarTitle(getString(R.string.create_food));
        initViews();
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.listView);
        // The footer is added before setAdapter, which older Android versions require when adding
        // list footers.
        mListView.addFooterView(initFooterView());
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);
    }

    private View initFooterView() {
        View footView = View.inflate(this, R.layout.create_food_footer_layout, null);
        // Only the add_food_layout view inside the footer gets the click, not the whole footer
        // row.
        footView.findViewById(R.id.add_food_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFoodClick();
            }
        });
        return footView;
    }

    private void addFoodClick() {
        //TODO add food click

    }

    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }

    };


    class CreateFoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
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
            if (convertView == null){
                // A new row is inflated only when the list has no recycled view to reuse.
                convertView = View.inflate(FoodCreateActivity.this, R.layout.create_food_item_layout, null);
            }
            TextView foodName = CommonViewHolder.get(convertView, R.id.food_name);
            TextView foodNum = CommonViewHolder.get(convertView, R.id.food_num);
            return convertView;
        }
    }
}
