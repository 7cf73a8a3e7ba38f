/*
 * Runs in one of two modes chosen by the symptom extra. Without it, initSymptomList fills a list
 * of symptoms from the server (action get_zhengzhuang_list), and tapping a row starts this
 * activity again with that symptom. With it, the list is hidden, the title becomes the symptom,
 * and the good and bad tabs swap GoodEatSymptomaticListFragment or BadEatSymptomaticListFragment
 * into fragment_content.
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
import com.android.pwel.pwel.model.SymptomaticItemEntity;
import com.android.pwel.pwel.model.SymptomaticItemModel;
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
 * 孕期症状: 不带症状打开时列出所有症状; 点一个症状再打开本页, 用宜吃和忌吃两个标签显示对这个症状好的和不好的食物
 */
public class SymptomActivity extends BaseActivity {

    private static final String SYMPTOMATIC_KEY = "symptomatic_key";

    private List<SymptomaticItemModel> mListData = new ArrayList<>();
    private CommonAdapter<SymptomaticItemModel> mAdapter;
    /**
     * Null in list mode; in detail mode the symptom name handed to both tab fragments.
     */
    private String mSymptomatic;

    public static void launch(Context context) {
        // Starts list mode: the null extra reads back as null in onCreate.
        launch(context, null);
    }

    /**
     * Only a tapped row in list mode calls this with a symptom.
     */
    private static void launch(Context context, String symptomatic) {
        Intent intent = new Intent();
        intent.setClass(context, SymptomActivity.class);
        intent.putExtra(SYMPTOMATIC_KEY, symptomatic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom_layout);
        mSymptomatic = getIntent().getStringExtra(SYMPTOMATIC_KEY);
        // This null check fixes the mode for the whole life of the activity.
        if (mSymptomatic == null) {
            setActionBarTitle(getString(R.string.symptomatic));
            initSymptomList();
        } else {
            setActionBarTitle(mSymptomatic);
            findViewById(R.id.listview).setVisibility(View.GONE);
            findViewById(R.id.tabs_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.good_tab).setOnClickListener(this);
            findViewById(R.id.bad_tab).setOnClickListener(this);
            // Acting as a tap on the good tab selects it and loads its fragment, so the good foods
            // show first.
            onClick(findViewById(R.id.good_tab));
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler sees every click first; only the two tab ids go further here.
        super.onClick(v);
        if (v.getId() == R.id.good_tab || v.getId() == R.id.bad_tab) {
            boolean good = v.getId() == R.id.good_tab;
            // Exactly one tab is marked selected at a time.
            findViewById(R.id.good_tab).setSelected(good);
            findViewById(R.id.bad_tab).setSelected(!good);
            // replace drops the previous tab's fragment, and each switch builds a new fragment
            // instance.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, good
                    ? GoodEatSymptomaticListFragment.newInstance(mSymptomatic)
                    : BadEatSymptomaticListFragment.newInstance(mSymptomatic)).commit();
        }
    }

    private void initSymptomList() {
        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new CommonAdapter<SymptomaticItemModel>(this, mListData, R.layout.nutritional_item_layout) {
            @Override
            public void convert(ViewHolder holder, SymptomaticItemModel model) {
                ImageLoader.getInstance().displayImage(model.getImg(), (ImageView) holder.getView(R.id.imageview));
                holder.setText(R.id.name, model.getZhengzhuang());
                holder.setText(R.id.content, model.getZhaiyao());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a new copy of this screen in detail mode with the tapped row's symptom
                // name.
                launch(SymptomActivity.this, mListData.get(position).getZhengzhuang());
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_zhengzhuang_list");
        NetworkRequest.post("http://api.example/shicai/", params, SymptomaticItemEntity.class,
                new Response.Listener<SymptomaticItemEntity>() {
                    @Override
                    public void onResponse(SymptomaticItemEntity entity) {
                        // A null answer list leaves the rows untouched; an empty one clears them.
                        if (entity.getZhengzhuang_list() != null) {
                            mListData.clear();
                            mListData.addAll(entity.getZhengzhuang_list());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures only show a toast and the list keeps its rows.
                        AndTools.showToast(R.string.network_error);
                    }
                });
    }
}
