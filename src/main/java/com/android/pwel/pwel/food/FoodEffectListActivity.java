/*
 * Shows a food's health effects as one flat list of bars, each with a description that can be
 * expanded. The effect groups carried by the FoodEffectEntity extra are flattened into
 * mEffectList, and goodornot records which group index each effect name came from. The list is
 * then sorted in reverse natural order. The adapter sizes each bar against the first sorted entry,
 * styles rows by their group index, and opens the description only for group-1 effects. expanded
 * remembers open rows, so every rebind, including after notifyDataSetChanged, restores each row's
 * state.
 */
package com.android.pwel.pwel.food;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.CheckEffectModel;
import com.android.pwel.pwel.model.FoodEffectEntity;
import com.android.pwel.pwel.model.FoodEffectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FoodEffectListActivity extends BaseActivity {

    /**
     * Extra key written by launch and read back in onCreate.
     */
    private static final String FOOD_EFFECT_ENTITY_KEY = "food_effect_entity";
    private List<FoodEffectModel> mListData = new ArrayList<FoodEffectModel>();

    private ListView mylistView;
    private GridView mEffectGridView;
    private FoodEffectListActivity.EffectListAdapter expandAdapter;
    private List<CheckEffectModel> mEffectList = new ArrayList<CheckEffectModel>();
    /**
     * Maps an effect name to the index of the group it was read from; effects in group 0 and group
     * 1 are styled differently. A name that appears in two groups keeps the later group's index.
     */
    private Map<String, Integer> goodornot = new HashMap<String, Integer>();
    /** Positions whose description is expanded, so a recycled row shows its own item's state. */
    private Set<Integer> expanded = new HashSet<Integer>();


    public static void launch(Context context, FoodEffectEntity foodEffectEntity) {
        Intent intent = new Intent();
        intent.setClass(context, FoodEffectListActivity.class);
        intent.putExtra(FOOD_EFFECT_ENTITY_KEY, foodEffectEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_element_layout);
        setActionBarTitle(getString(R.string.related_effect));
        handleIntent();
        Intent intent = getIntent();
        // The entity must be present, since initViews reads its list right away.
        FoodEffectEntity foodEffectEntity = (FoodEffectEntity) intent.getSerializableExtra(FOOD_EFFECT_ENTITY_KEY);
        initViews(foodEffectEntity);
    }

    private void handleIntent() {
    }

    private void initViews(FoodEffectEntity foodEffectEntity) {
        mListData = foodEffectEntity.getList();//得到一个包含数据的集合

        // Flattens the groups in order, so every effect in mEffectList has a key in goodornot. This
        // keeps the unboxing get(...) == 1 checks from hitting null.
        for (int i = 0; i < mListData.size(); i++) { //首先对数据进行分合
            for(int j = 0; j < mListData.get(i).getList().size(); j++){
                mEffectList.add(mListData.get(i).getList().get(j));
                // 按所属分组的序号给每个功效打上标签
                goodornot.put(mListData.get(i).getList().get(j).getGongxiao(), i);
            }
        }
        // Uses CheckEffectModel's own ordering, reversed; so the element at index 0 afterwards is
        // the one the bar widths are measured against.
        Collections.sort(mEffectList, Collections.reverseOrder()); //将功效进行从大到小的排序

        mylistView = (ListView) this.findViewById(R.id.listview);
        expandAdapter = new EffectListAdapter();
        mylistView.setAdapter(expandAdapter);
        mylistView.setOnItemClickListener(this.mOnItemClickListener);
    }


    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position,
                                long id) {
            // Looks up the view with id content through the activity's whole view tree, not
            // through the tapped row.
            TextView tv =(TextView) findViewById(R.id.content);
            tv.setText(mEffectList.get(position).getDescription());

            // Group-1 effects toggle that view between visible and invisible; group-0 effects
            // always hide it.
            if(goodornot.get(mEffectList.get(position).getGongxiao()) == 1){
                if(tv.getVisibility() == View.VISIBLE){
                    tv.setVisibility(View.INVISIBLE);
                }else {
                    tv.setVisibility(View.VISIBLE);
                }
            }

            if(goodornot.get(mEffectList.get(position).getGongxiao()) == 0){
                tv.setVisibility(View.INVISIBLE);
            }

            // Redraws the list, and getView then sets each row's description from the expanded
            // set.
            expandAdapter.notifyDataSetChanged();
        }

    };


    class EffectListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEffectList.size();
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
        public boolean hasStableIds() {
            return true;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EffectViewHolder effectViewHolder;
            // A final copy of position, so the click listener created below can capture it.
            final int posit = position;

            if (convertView == null) {
                convertView = View.inflate(FoodEffectListActivity.this,
                        R.layout.food_expandlistview_child_item_layout, null);
                effectViewHolder = new EffectViewHolder();
                effectViewHolder.elementName = (TextView) convertView.findViewById(R.id.element_name);
                effectViewHolder.progressBar = (TextView) convertView.findViewById(R.id.progress);
                effectViewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.element_level_icon);
                effectViewHolder.description = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(effectViewHolder);
            } else {
                effectViewHolder = (EffectViewHolder) convertView.getTag();
            }

            effectViewHolder.elementName.setText(""+mEffectList.get(position).getGongxiao());
            effectViewHolder.elementName.setBackgroundResource(R.color.normal_gray);
            // The bar width is scaled against the first sorted entry and then gets 100 added. If
            // index 0 has level 10, an item of level 10 gets 10*300/10+100 = 400 and one of level
            // 5 gets 5*300/10+100 = 250.
            effectViewHolder.progressBar.getLayoutParams().width =(int)(mEffectList.get(position).getLevel() * 300.0 / mEffectList.get(0).getLevel() + 100.0);
            // Setting the changed params again makes the view lay out with the new width.
            effectViewHolder.progressBar.setLayoutParams(effectViewHolder.progressBar.getLayoutParams());

            // Rows from group 1 get the can-not-eat icon and a red bar; rows from group 0 get a
            // plain bar and a gray icon.
            if(goodornot.get(mEffectList.get(posit).getGongxiao()) == 1){
                effectViewHolder.levelIcon.setImageResource(R.drawable.can_not_eat_food_icon);
                effectViewHolder.progressBar.setBackgroundResource(R.drawable.corner_red);
            }

            if(goodornot.get(mEffectList.get(posit).getGongxiao()) == 0){
                effectViewHolder.progressBar.setBackgroundResource(R.drawable.corner_circle);
                effectViewHolder.levelIcon.setImageResource(R.color.normal_gray);
            }

            effectViewHolder.description.setText(mEffectList.get(position).getDescription());
            // Visibility comes from expanded, keyed by position, so a recycled row does not keep
            // another item's open state.
            effectViewHolder.description.setVisibility(expanded.contains(posit) ? View.VISIBLE : View.GONE);

            final EffectViewHolder finalViewHolder = effectViewHolder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(goodornot.get(mEffectList.get(posit).getGongxiao()) == 1){
                        // Only group-1 effects with a non-empty description can be opened or
                        // closed.
                        if(!"".equals(mEffectList.get(posit).getDescription())){
                            if(finalViewHolder.description.getVisibility() == View.VISIBLE){
                                // The set is changed together with the visibility, so the state
                                // survives the row being scrolled away and rebound.
                                expanded.remove(posit);
                                finalViewHolder.description.setVisibility(View.GONE);//隐藏
                            }else {
                                expanded.add(posit);
                                finalViewHolder.progressBar.setBackgroundResource(R.drawable.corner_red);
                                finalViewHolder.description.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        class EffectViewHolder {
            TextView elementName;
            TextView progressBar;
            ImageView levelIcon;
            TextView description;
        }
    }
}
