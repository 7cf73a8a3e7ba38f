/*
 * Shows one day's meal record. The list header holds a bar chart of category counts and a
 * suggestion text, and below it is an expandable list with one group per meal, whose single child
 * holds a nested list of that meal's foods. initViews reads the day from the fragment arguments,
 * wires swipe-to-refresh, the header, the adapter and the add-food button, and then calls
 * initdata, which a swipe refresh also calls. On a status-0 response while the fragment is
 * attached, initdata refreshes the chart, the text, the add-list used by the dialog and mDataList,
 * which ExpandAdapter and MealAdapter read. Groups are kept expanded, and taps open food search or
 * food detail screens.
 */
package com.android.pwel.pwel.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.FoodFindActivity;
import com.android.pwel.pwel.model.AddListModel;
import com.android.pwel.pwel.model.CategoryListModel;
import com.android.pwel.pwel.model.MealFoodList;
import com.android.pwel.pwel.model.MealList;
import com.android.pwel.pwel.model.MealListModel;
import com.android.pwel.pwel.profile.EatHistoryFoodDetailActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.AddFoodDialog;
import com.android.pwel.pwel.widget.SubListView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EatHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the day value written by newInstance and read back in initViews.
     */
    private static final String TIME_KEY = "time_key";
    /**
     * Key handed to the application's saveFoodNum each time a meal's food search screen is opened
     * from a group row.
     */
    private static final String FOOD_NAME = "food_name";

    protected BarChart mChart;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ExpandableListView mListview;
    private LinearLayout mZhanbiLayout;
    private TextView mProposeTv;

    /**
     * Backing list for ExpandAdapter; the same instance is kept and its contents are replaced in
     * place, so the adapter never needs a new reference.
     */
    private List<MealList> mDataList = new ArrayList<>();
    private ExpandAdapter mExpandAdapter;
    /**
     * Day value sent to the server as "daytime" and passed on to the add-food dialog and to every
     * launched screen.
     */
    private int mTimeStamp;
    private List<CategoryListModel> categoryListModels;
    /**
     * Stays null until the first successful response, and the bottom button uses that null as its
     * "still loading" signal.
     */
    private List<AddListModel> mAddListModels;


    /**
     * The day goes into the fragment arguments rather than a field, so it is still available when
     * the framework recreates the fragment; initViews reads it back.
     */
    public static BaseFragment newInstance(int time) {
        EatHistoryFragment eatHistoryFragment = new EatHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TIME_KEY, time);
        eatHistoryFragment.setArguments(bundle);
        return eatHistoryFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eat_history_layout;
    }

    @Override
    protected void initViews() {
        // Relies on creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        mTimeStamp = getArguments().getInt(TIME_KEY);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mListview = (ExpandableListView) mFragmentView.findViewById(R.id.listview);
        // The header is added before setAdapter, an order older ListView versions require for
        // header views.
        mListview.addHeaderView(initHeaderView());
        mListview.setOnGroupClickListener(new GroupClickListener());
        mExpandAdapter = new ExpandAdapter();
        mListview.setAdapter(mExpandAdapter);

        // A new dialog is built on each tap, but it is shown only once mAddListModels has been
        // filled by initdata; before that a loading toast appears instead.
        mFragmentView.findViewById(R.id.bottom_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFoodDialog addFoodDialog = new AddFoodDialog(getActivity());
                addFoodDialog.setData(mAddListModels, mTimeStamp);
                if (mAddListModels != null) {
                    addFoodDialog.show();
                } else
                    AndTools.showToast(R.string.loading);
            }
        });

        // First load for the day; mProposeTv and mChart already exist at this point because
        // initHeaderView ran above.
        initdata();
    }

    /**
     * Returns true when the list is empty, or when position 0 (the header) is the first visible
     * item and its top is not above the list's own top value; a missing first child gives false.
     */
    public boolean isFirstItemVisible() {
        if (this.mListview.getCount() == 0) {
            return true;
        } else if (this.mListview.getFirstVisiblePosition() == 0) {
            View topChildView = this.mListview.getChildAt(0);
            return topChildView != null ? topChildView.getTop() >= this.mListview.getTop() : false;
        } else {
            return false;
        }
    }

    /**
     * Shows the refresh spinner, then posts action "getMealInfo" with the day as a decimal string.
     * Both the response and the error listener turn the spinner off, so it stops even when the
     * status is non-zero.
     */
    public void initdata() {
        mSwipeRefreshLayout.setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        map.put("action", "getMealInfo");
        map.put("daytime", "" + mTimeStamp);
        NetworkRequest.post("http://diet.example/dietRecord", map, MealListModel.class, new Response.Listener<MealListModel>() {
            @Override
            public void onResponse(MealListModel response) {
                int status = response.getStatus();
                // isAdded guards the view and resource work below, because getResources in setData
                // throws once the fragment is detached.
                if (status == 0 && isAdded()) {
                    // The chart is built from the response list directly, before
                    // categoryListModels is reassigned.
                    updateHeaderChart(response.getCategoryList());
                    categoryListModels = response.getCategoryList();
                    mAddListModels = response.getAddList();
                    mProposeTv.setText(response.getCategoryText());
                    List<MealList> dataList = response.getUserMealList();
                    // A null meal list leaves the previously shown meals in place, while an empty
                    // list clears them.
                    if (dataList != null) {
                        mDataList.clear();
                        mDataList.addAll(dataList);
                        mExpandAdapter.notifyDataSetChanged();
                        // Runs after notifyDataSetChanged so the adapter already reports the new
                        // group count when each group is expanded.
                        expandView();
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public ExpandableListView getExpandableListView() {
        return mListview;
    }

    /**
     * Splits the categories into parallel name and count arrays in list order. For example, two
     * categories with counts 30 and 45 produce labels at x positions 0 and 1 with bars of height
     * 30 and 45.
     */
    private void updateHeaderChart(List<CategoryListModel> categoryListModels) {
        int size = categoryListModels.size();
        String[] categoryName = new String[size];
        float[] yValues = new float[size];
        for (int i = 0; i < size; i++) {
            categoryName[i] = categoryListModels.get(i).getCateName();
            yValues[i] = categoryListModels.get(i).getCount();
        }
        setData(categoryName, yValues);
    }


    /**
     * Inflates the list header and keeps mProposeTv and mChart for later responses. The chart is
     * configured here once, and each load only swaps its data.
     */
    private View initHeaderView() {
        View view = View.inflate(getContext(), R.layout.eat_history_headerview_layout, null);
        mProposeTv = (TextView) view.findViewById(R.id.propose_text);
        view.findViewById(R.id.shape_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mChart = (BarChart) view.findViewById(R.id.bar_chart);

        mChart.setDrawValueAboveBar(false);
        mChart.setDescription("");

        mChart.setMaxVisibleValueCount(70);
        mChart.setTouchEnabled(false);
        // The one-second Y animation is started during setup, before any data is set.
        mChart.animateY(1000);

        mChart.setPinchZoom(false);
        mChart.setDrawBorders(false);
        mChart.setDrawBarShadow(true);
        mChart.setDrawGridBackground(true);
        // fully transparent white
        mChart.setGridBackgroundColor(0x00FFFFFF);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(14f);
        xAxis.setTextColor(getResources().getColor(R.color.foodcorlor));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.aphla_normal_text_gray_two));
        xAxis.setSpaceBetweenLabels(2);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(7);
        leftAxis.setSpaceTop(0f);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        // Both Y axes are fixed at a maximum of 100, so a count of 50 fills half the chart height
        // whatever the other counts are.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGridColor(getResources().getColor(R.color.aphla_normal_text_gray_two));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setAxisMaxValue(100f);

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);
        return view;
    }

    /**
     * Builds one label per category and one BarEntry(value, index) per count. In this chart API
     * the index links each bar to its label, so entry i sits under xVals[i].
     */
    private void setData(String[] xValues, float[] yValues) {
        int count = xValues.length;
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add(xValues[i]);
        }

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        for (int i = 0; i < count; i++) {
            float val = yValues[i];
            yVals.add(new BarEntry(val, i));
        }

        BarDataSet dataSet;
        dataSet = new BarDataSet(yVals, "");
        // The 55 percent of each slot left as space gives narrow bars with wide gaps between them.
        dataSet.setBarSpacePercent(55f);
        dataSet.setColor(getResources().getColor(R.color.actionbar_bg));
        // Bar shadows are switched on in initHeaderView, and the transparent shadow color here
        // keeps them invisible.
        dataSet.setBarShadowColor(getResources().getColor(R.color.conf_transparent));
        dataSet.setDrawValues(false);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        mChart.setData(data);
        mChart.invalidate();
        // Made visible only after the first data set is applied.
        mChart.setVisibility(View.VISIBLE);
    }



    /**
     * One group per meal in mDataList. Each group has exactly one child row, which holds a
     * SubListView of that meal's foods.
     */
    class ExpandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mDataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child, even for a meal with no foods; that child then shows an empty
            // nested list.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDataList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition << childPosition + 32;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Group rows are recycled, but bindGroupView runs every time so the click listeners
         * capture the meal now at this position.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newGroupView(parent);
            }

            bindGroupView(groupPosition, convertView);
            return convertView;
        }


        private View newGroupView(ViewGroup parent) {
            return View.inflate(getActivity(), R.layout.expandlist_eat_history_item_layout, null);
        }

        /**
         * The plus icon and the whole group row do the same thing: they open food search for this
         * day and meal id, then record FOOD_NAME through the application.
         */
        private void bindGroupView(final int groupPosition, View convertView) {
            TextView title = ((TextView) convertView.findViewById(R.id.meal_category));
            final MealList mealList = mDataList.get(groupPosition);
            title.setText(mealList.getMealName());
            convertView.findViewById(R.id.plus_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FoodFindActivity.launch(getActivity(), mTimeStamp, mealList.getMid());
                    saveFoodNum();
                }
            });

            convertView.findViewById(R.id.group_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FoodFindActivity.launch(getActivity(), mTimeStamp, mealList.getMid());
                    saveFoodNum();
                }
            });
        }

        private void saveFoodNum() {
            PWApplication.getApplication().saveFoodNum(FOOD_NAME);
        }

        /**
         * convertView is ignored and a fresh child view is inflated on every call, so each bind
         * gets a new nested adapter and listener.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            View childView = this.newChildView(parent, groupPosition);
            this.bindChildView(groupPosition, childPosition, childView);
            return childView;
        }

        private View newChildView(ViewGroup parent, int groupPosition) {
            return View.inflate(getActivity(), R.layout.expandlistview_eat_history_child_item_layout, null);
        }

        /**
         * Copies the meal's foods into a new list, so the nested adapter and the click handler
         * hold a snapshot that later replacement of mDataList does not change.
         */
        private void bindChildView(final int groupPosition, final int childPosition, View convertView) {
            SubListView subListView = ((SubListView) convertView.findViewById(R.id.listview));
            final List<MealFoodList> list = new ArrayList<>();
            list.addAll(mDataList.get(groupPosition).getMealFoodList());
            final MealAdapter subAdapter = new MealAdapter(list, groupPosition);
            subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // Reads the meal id from mDataList at click time, while the food key comes
                    // from the snapshot list.
                    EatHistoryFoodDetailActivity.launch(getActivity(), list.get(position).getFoodKey(), mTimeStamp, mDataList.get(groupPosition).getMid(), false, 0.0, null);
                }
            });
            subListView.setAdapter(subAdapter);


        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Adapter for one meal's foods, with one row per entry showing its name, count and unit.
     */
    class MealAdapter extends BaseAdapter {

        private int groupPos;

        private List<MealFoodList> list;

        public MealAdapter(List<MealFoodList> list, int groupPos) {
            this.list = list;
            this.groupPos = groupPos;
        }

        public void updateList(List<MealFoodList> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.expand_child_eat_history_list_item_layout, parent, false);
            }
            // The "" prefix makes the value a String. A bare int count would reach the
            // setText(int) overload, which takes a resource id, and a null name shows as "null".
            CommonViewHolder.<TextView>get(convertView, R.id.food_name).setText(
                    "" + list.get(position).getFoodName());
            CommonViewHolder.<TextView>get(convertView, R.id.food_num).setText(
                    "" + list.get(position).getCount());
            CommonViewHolder.<TextView>get(convertView, R.id.food_unit).setText(
                    list.get(position).getUnit());
            return convertView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * No item objects or ids are exposed; the click handler in bindChildView indexes its own
         * list instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }


    /**
     * Returning true marks every group click as handled, so the list never collapses the groups
     * that expandView opened.
     */
    class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
            return true;
        }
    }

    /**
     * Expands every group index from 0 to size minus 1, so all meals show their foods without a
     * tap.
     */
    private void expandView() {
        for (int i = 0; i < mDataList.size(); i++) {
            mListview.expandGroup(i);
        }
    }

    /**
     * A pull-to-refresh reloads the same day through initdata.
     */
    @Override
    public void onRefresh() {
        initdata();
    }
}
