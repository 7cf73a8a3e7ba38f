/*
 * Lists food effects fetched from the server and opens the food list for an effect on tap.
 * onCreate binds the shared mListData to a CommonAdapter whose convert fills image, effect name
 * and summary per row, then getEffects posts action get_gongxiao_list. The answer replaces the
 * list contents in place and refreshes the adapter.
 */
package com.android.pwel.pwel.nutritional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.adapter.CommonAdapter;
import com.android.pwel.pwel.adapter.ViewHolder;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.NutritionalSupplementsEntity;
import com.android.pwel.pwel.model.NutritionalSupplementsModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 营养补充: 食物的功效列表, 点一个功效看有这个功效的食物
 */
public class NutritionalSupplementsActivity extends BaseActivity {

    /**
     * The same list object is handed to the adapter, so it must be changed in place, never
     * reassigned.
     */
    private List<NutritionalSupplementsModel> mListData = new ArrayList<>();
    private CommonAdapter<NutritionalSupplementsModel> mAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NutritionalSupplementsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookbook_list_layout);
        setActionBarTitle(getString(R.string.nutritional_supplements));
        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new CommonAdapter<NutritionalSupplementsModel>(this, mListData, R.layout.nutritional_item_layout) {
            @Override
            public void convert(ViewHolder holder, NutritionalSupplementsModel model) {
                ImageLoader.getInstance().displayImage(model.getImg(), (ImageView) holder.getView(R.id.imageview));
                holder.setText(R.id.name, model.getGongxiao());
                holder.setText(R.id.content, model.getZhaiyao());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The effect name comes from the very list the adapter draws, so the tapped row
                // and the passed name always match.
                NutriltionalListActivity.launch(NutritionalSupplementsActivity.this, mListData.get(position).getGongxiao());
            }
        });
        getEffects();
    }

    private void getEffects() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_gongxiao_list");
        // The answer is parsed into NutritionalSupplementsEntity and handled by the two listeners
        // below.
        NetworkRequest.post("http://api.example/shicai/", params, NutritionalSupplementsEntity.class,
                new Response.Listener<NutritionalSupplementsEntity>() {
                    @Override
                    public void onResponse(NutritionalSupplementsEntity entity) {
                        // A null list keeps the rows already shown; an empty list clears them.
                        if (entity.getGongxiao_list() != null) {
                            mListData.clear();
                            mListData.addAll(entity.getGongxiao_list());
                            // Without this call the ListView keeps drawing the old row count.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures only show a toast; the list stays as it was and nothing
                        // retries.
                        AndTools.showToast(R.string.network_error);
                    }
                });
    }
}
