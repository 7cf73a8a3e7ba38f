/*
 * Shows a food's effects and elements in one ListView with two tab labels. initIntentValus
 * flattens the grouped effect and element entities from the intent into mFoodEffectList and
 * mFoodElementList, records each name's group index in goodornot, and sorts both lists in reverse
 * of their natural ordering. initViews wires the labels, then changeTopBarStatus opens the tab
 * whose text equals the selected value. Each tab switch highlights one label and installs a fresh
 * adapter on the shared ListView. Rows draw a bar scaled against the list's first item, and
 * group-1 names get a warning icon and a description that expands on tap.
 */
package com.android.pwel.pwel.nutritional;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.CheckEffectModel;
import com.android.pwel.pwel.model.CheckElementModel;
import com.android.pwel.pwel.model.FoodEffectEntity;
import com.android.pwel.pwel.model.FoodEffectModel;
import com.android.pwel.pwel.model.FoodElementEntity;
import com.android.pwel.pwel.model.FoodElementModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodComponmentActivity extends BaseActivity {
    /**
     * Extra keys written by launch and read back in onCreate and initIntentValus; both sides must
     * use these same constants.
     */
    public static final String FOOD_KEY = "food_key";
    public static final String SELECTED_VALUE_KEY = "select_value_key";
    public static final String FOODEFFECT_KEY = "food_effect_key";
    public static final String FOODELEMENT_KEY = "food_element_key";

    private ListView mListView;
    private TextView mLeftTv;
    private TextView mRightTv;
    private ElementAdapter elementAdapter;
    private ExpandAdapter expandAdapter;
    private List<FoodEffectModel> mEffectGroups = new ArrayList<>();
    private List<FoodElementModel> mElementGroups = new ArrayList<>();
    /**
     * Flattened rows from every group of the two entities; both adapters index into these
     * directly, and after sorting item 0 is the reference for every bar width.
     */
    List<CheckEffectModel> mFoodEffectList = new ArrayList<>();
    List<CheckElementModel> mFoodElementList = new ArrayList<>();
    // Maps an element/effect name to the index of the group it came from (1 = not recommended)
    private Map<String, Integer> goodornot = new HashMap<>();
    private String mFood;
    private String mSelecteValue;

    /**
     * The entities are read back with getSerializableExtra, so they travel as Serializable.
     * selectedValue should equal one tab label's text, or the screen opens with an empty list.
     */
    public static void launch(Context context,
                              String food,
                              String selectedValue,
                              FoodEffectEntity foodEffectEntity,
                              FoodElementEntity foodElementEntity) {
        Intent intent = new Intent();
        intent.setClass(context, FoodComponmentActivity.class);
        intent.putExtra(FOOD_KEY, food);
        intent.putExtra(SELECTED_VALUE_KEY, selectedValue);
        intent.putExtra(FOODEFFECT_KEY, foodEffectEntity);
        intent.putExtra(FOODELEMENT_KEY, foodElementEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_component_layout);
        String title = getIntent().getStringExtra(FOOD_KEY);
        setActionBarTitle(title);
        // The lists must be filled before initViews, because changeTopBarStatus may bind an
        // adapter that reads them straight away.
        initIntentValus();
        initViews();
    }

    private void initIntentValus() {
        Intent intent = getIntent();
        FoodEffectEntity foodEffectEntity = (FoodEffectEntity) intent.getSerializableExtra(FOODEFFECT_KEY);
        FoodElementEntity foodElementEntity = (FoodElementEntity) intent.getSerializableExtra(FOODELEMENT_KEY);
        // Effects are flattened before elements, so if an element shares a name with an effect,
        // the element's group index overwrites the effect's entry in goodornot.
        initFoodEffect(foodEffectEntity);
        initFoodElementValue(foodElementEntity);
        mFood = intent.getStringExtra(FOOD_KEY);
        mSelecteValue = intent.getStringExtra(SELECTED_VALUE_KEY);
    }

    /**
     * Copies every element of every group into mFoodElementList in group order and maps each
     * element name to its outer-group index. A name repeated across groups keeps the index of the
     * last group it appears in.
     */
    private void initFoodElementValue(FoodElementEntity foodElementEntity) {
        mElementGroups = foodElementEntity.getList();
        if (mElementGroups != null && mElementGroups.size() > 0) {
            for (int i = 0; i < mElementGroups.size(); ++i) {
                for (int j = 0; j < mElementGroups.get(i).getList().size(); ++j) {
                    mFoodElementList.add(mElementGroups.get(i).getList().get(j));
                    goodornot.put(mElementGroups.get(i).getList().get(j).getElements(), i);
                }
            }
        }
        // Sorting runs after all groups are merged, so rows from different groups interleave;
        // afterwards the group a row came from is known only through goodornot.
        Collections.sort(mFoodElementList, Collections.reverseOrder());
    }

    /**
     * Same flattening as for elements, but groups whose inner list is null or empty are skipped.
     */
    private void initFoodEffect(FoodEffectEntity foodEffects) {
        mEffectGroups = foodEffects.getList();
        if (mEffectGroups != null && mEffectGroups.size() > 0) {
            for (int i = 0; i < mEffectGroups.size(); ++i) {
                if(mEffectGroups.get(i).getList() != null && mEffectGroups.get(i).getList().size() > 0){
                    for (int j = 0; j < mEffectGroups.get(i).getList().size(); ++j) {
                        mFoodEffectList.add(mEffectGroups.get(i).getList().get(j));
                        goodornot.put(mEffectGroups.get(i).getList().get(j).getGongxiao(), i);
                    }
                }
            }
        }
        // ExpandAdapter scales every bar against whichever effect this sort puts first.
        Collections.sort(mFoodEffectList, Collections.reverseOrder());
    }

    private void initViews() {
        mLeftTv = (TextView) findViewById(R.id.chengfen);
        mRightTv = (TextView) findViewById(R.id.texing);
        mLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFoodElementsSelected();
            }
        });
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFoodEffectSelected();
            }
        });
        mListView = (ListView) findViewById(R.id.listview);
        // Runs after both labels are found, since it compares the selected value with their
        // displayed text.
        changeTopBarStatus();
    }

    /**
     * Opens the tab whose label matches: the left label shows elements, the right label effects.
     * If mSelecteValue matches neither label (or is null), nothing is bound and the list stays
     * empty until a tab is tapped.
     */
    private void changeTopBarStatus() {
        if (TextUtils.equals(mSelecteValue, mLeftTv.getText().toString())) {
            onFoodElementsSelected();
        } else if (TextUtils.equals(mSelecteValue, mRightTv.getText().toString())) {
            onFoodEffectSelected();
        }
    }

    /**
     * Selection state and adapter are switched together, so the highlighted label always matches
     * what the list shows.
     */
    private void onFoodElementsSelected(){
        leftSelected();
        bindElemetValues();
    }

    private void onFoodEffectSelected(){
        rightSelected();
        bindEffectValues();
    }

    private void leftSelected() {
        mLeftTv.setSelected(true);
        mRightTv.setSelected(false);
    }

    private void rightSelected() {
        mLeftTv.setSelected(false);
        mRightTv.setSelected(true);
    }

    /**
     * A new adapter is created on every tab switch.
     */
    private void bindEffectValues() {
        expandAdapter = new ExpandAdapter();
        mListView.setAdapter(expandAdapter);
        // The item listener is attached only here and indexes mFoodEffectList, so its positions
        // line up with rows only while ExpandAdapter is showing.
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void bindElemetValues() {
        ElementAdapter adapter = new ElementAdapter(this);
        mListView.setAdapter(adapter);
    }

    /**
     * Re-fills the tapped row's description, then toggles it between VISIBLE and INVISIBLE for
     * group-1 effects or forces INVISIBLE for group-0 ones. notifyDataSetChanged then re-binds the
     * visible rows through getView, which sets content back to GONE for groups 0 and 1.
     */
    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            TextView contentTextView = (TextView) view.findViewById(R.id.content);
            contentTextView.setText(mFoodEffectList.get(index).getDescription());
            if (goodornot.get(mFoodEffectList.get(index).getGongxiao()) == 1) {
                if (contentTextView.getVisibility() == View.VISIBLE) {
                    contentTextView.setVisibility(View.INVISIBLE);
                } else {
                    contentTextView.setVisibility(View.VISIBLE);
                }
            }
            if (goodornot.get(mFoodEffectList.get(index).getGongxiao()) == 0) {
                contentTextView.setVisibility(View.INVISIBLE);
            }
            expandAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Effect-tab rows, one per entry of mFoodEffectList. getItem and getItemId expose nothing, so
     * each row is drawn straight from the shared list and goodornot.
     */
    class ExpandAdapter extends BaseAdapter {

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return mFoodEffectList.size();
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
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder. Recycled rows
            // reuse the holder from the tag, so the code below must reset any state a previous row
            // left behind.
            if (convertView == null) {
                convertView = View.inflate(FoodComponmentActivity.this, R.layout.food_expandlistview_child_item_layout, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.element_name);
                holder.progress = (TextView) convertView.findViewById(R.id.progress);
                holder.levelIcon = (ImageView) convertView.findViewById(R.id.element_level_icon);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText("" + mFoodEffectList.get(position).getGongxiao());
            holder.name.setBackgroundResource(R.color.white);
            ViewGroup.LayoutParams para = holder.progress.getLayoutParams();
            // Bar width in pixels is the level scaled so item 0 maps to 400 and level zero maps to
            // 100. For example, with item 0 at level 10 and this row at level 5: 5 * 300.0 / 10 +
            // 100.0 = 250.
            para.width = (int) (mFoodEffectList.get(position).getLevel() * 300.0 /
                    mFoodEffectList.get(0).getLevel() + 100.0);
            holder.progress.setLayoutParams(para);
            // Group 1 gets the warning icon and a red bar, group 0 a blank icon and a round bar,
            // and both collapse the description. Any other group index keeps the look the recycled
            // row had before.
            if (goodornot.get(mFoodEffectList.get(position).getGongxiao()) == 1) {
                holder.levelIcon.setImageResource(R.drawable.can_not_eat_food_icon);
                holder.progress.setBackgroundResource(R.drawable.corner_red);
                holder.content.setVisibility(View.GONE);
            }
            if (goodornot.get(mFoodEffectList.get(position).getGongxiao()) == 0) {
                holder.progress.setBackgroundResource(R.drawable.corner_circle);
                holder.levelIcon.setImageResource(R.color.white);
                holder.content.setVisibility(View.GONE);
            }
            holder.content.setText(mFoodEffectList.get(position).getDescription());
            // The listener captures this row's position and holder and expands only group-1 rows
            // with a non-empty description, recolouring the bar red. If the row lies past the
            // middle, it scrolls to the last row so the expanded text can come into view; for
            // example, position 6 of 10 qualifies because 6 > 10 / 2.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (goodornot.get(mFoodEffectList.get(position).getGongxiao()) == 1 && !"".equals(mFoodEffectList.get(position).getDescription())) {
                        if (holder.content.getVisibility() == View.VISIBLE) {
                            holder.content.setVisibility(View.GONE);
                        } else {
                            holder.progress.setBackgroundResource(R.drawable.corner_red);
                            holder.content.setVisibility(View.VISIBLE);
                            if (position > getCount() / 2) {
                                mListView.setSelection(getCount() - 1);
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView progress;
            TextView content;
            ImageView levelIcon;
        }
    }

    /**
     * Element-tab rows, using the same layout and bar formula as ExpandAdapter but driven by
     * mFoodElementList.
     */
    class ElementAdapter extends BaseAdapter {
        private Context context;

        private LayoutInflater inflater;

        public ElementAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mFoodElementList.size();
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
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(FoodComponmentActivity.this, R.layout.food_expandlistview_child_item_layout, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.element_name);
                holder.progress = (TextView) convertView.findViewById(R.id.progress);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.levelIcon = (ImageView) convertView.findViewById(R.id.element_level_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText("" + mFoodElementList.get(position).getElements());
            holder.name.setBackgroundResource(R.color.white);
            ViewGroup.LayoutParams para;
            para = holder.progress.getLayoutParams();
            // Scaled against mFoodElementList's own first item, so an element bar and an effect
            // bar of equal level can have different widths.
            para.width = (int) (mFoodElementList.get(position).getLevel() * 300.0 /
                    mFoodElementList.get(0).getLevel() + 100.0);
            holder.progress.setLayoutParams(para);
            holder.content.setText(mFoodElementList.get(position).getDescription());
            if (goodornot.get(mFoodElementList.get(position).getElements()) == 1) {
                holder.levelIcon.setImageResource(R.drawable.can_not_eat_food_icon);
                holder.progress.setBackgroundResource(R.drawable.corner_red);
                holder.content.setVisibility(View.GONE);
            }
            if (goodornot.get(mFoodElementList.get(position).getElements()) == 0) {
                holder.levelIcon.setImageResource(R.color.white);
                holder.content.setVisibility(View.GONE);
                holder.progress.setBackgroundResource(R.drawable.corner_circle);
            }
            // The handler re-reads the holder from the clicked view and looks up the group by the
            // name text shown in the row. A row with empty content never toggles. Unlike
            // ExpandAdapter, it jumps to the last row on collapse as well as on expand.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (goodornot.get(holder.name.getText()) == 1 && holder.content.getText().length() != 0) {
                        if (holder.content.getVisibility() == View.VISIBLE) {
                            holder.content.setVisibility(View.GONE);
                        } else {
                            holder.content.setVisibility(View.VISIBLE);
                        }
                        if (position > getCount() / 2) {
                            mListView.setSelection(getCount() - 1);
                        }
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView progress;
            TextView content;
            ImageView levelIcon;
        }
    }
}
