/*
 * Runs a search for the words passed in the fragment's arguments and shows the results as an
 * expandable list with a banner ad as its header. initViews wires up the list, adapter and ad,
 * then posts the query. The response callback showResults turns each non-empty result list of the
 * SearchEntity into a titled SearchGroupModel, appends it to the shared groups list, refreshes the
 * adapter and expands every group. SearchGroupAdapter reads groups directly and gives each group
 * one child row holding a SubListView, fed by SearchItemAdapter, whose clicks open a screen chosen
 * by the group's fre code. The application's caipu value narrows the query and is cleared once
 * results are shown.
 */
package com.android.pwel.pwel.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.food.FoodDetailActivity;
import com.android.pwel.pwel.model.CookBookModel;
import com.android.pwel.pwel.model.NutritionalSupplementsModel;
import com.android.pwel.pwel.model.NutritionalCategoryItemModel;
import com.android.pwel.pwel.model.SearchEntity;
import com.android.pwel.pwel.model.SearchGroupModel;
import com.android.pwel.pwel.model.SearchModel;
import com.android.pwel.pwel.model.SymptomaticItemModel;
import com.android.pwel.pwel.model.YunfuZhuanTiEntity;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;
import com.android.pwel.pwel.nutritional.NutriltionalListActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.SubListView;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchResultFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the search words and requestSearchResults reads
     * them back.
     */
    private static final String SEARCH_KEY = "search_key";


    /**
     * Puts the words in the fragment's arguments rather than a field, so they survive the
     * framework recreating the fragment.
     */
    public static Fragment newInstance(Activity activity, String words) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_KEY, words);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result_layout;
    }

    private ExpandableListView listView;
    /**
     * Result groups in display order; the group adapter indexes into this list for every count,
     * title and child lookup, so any change to it must be followed by notifyDataSetChanged.
     */
    private List<SearchGroupModel> groups = new ArrayList<SearchGroupModel>();


    /**
     * Kept as a field so onAdFailed can remove the banner from the list and onDestroy can release
     * it.
     */
    private AdView adView;
    private SearchGroupAdapter adapter;

    @Override
    protected void initViews() {
        listView = (ExpandableListView) mFragmentView.findViewById(R.id.listview);
        adapter = new SearchGroupAdapter(getActivity());

        // Runs before setAdapter because the ad is added as a list header, and ListView on older
        // platform versions rejected addHeaderView once an adapter was set.
        initAd();

        listView.setAdapter(adapter);
        // Returning true consumes group clicks, so tapping a header neither collapses nor expands
        // it; together with expandAllGroups, every group stays open.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });

        // Posted last, once listView and adapter exist, since the response handler uses both.
        requestSearchResults();

    }

    /**
     * Creates the banner, sets its listener and adds it as a header of listView, so listView must
     * already be assigned when this runs.
     */
    private void initAd() {
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        adView = new AdView(getActivity(), "YOUR_AD_PLACE_ID");
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {

            }

            @Override
            public void onAdShow(JSONObject jsonObject) {

            }

            @Override
            public void onAdClick(JSONObject jsonObject) {

            }

            @Override
            public void onAdFailed(String s) {
                // A failed ad load removes the banner header so it takes no space above the
                // results.
                listView.removeHeaderView(adView);
            }

            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdClose(JSONObject jsonObject) {

            }
        });

        // 宽度充满整个布局
        AbsListView.LayoutParams layout =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(layout);
        listView.addHeaderView(adView);
    }

    private void requestSearchResults() {
        // getArguments() is only set when the fragment was built through newInstance or given
        // arguments another way.
        String query = getArguments().getString(SEARCH_KEY);
        Map<String, String> param = new HashMap<String, String>();
        param.put("query", query);
        // Only whether the application's caipu value is non-empty matters: if so the fixed
        // query_type "caipu" is added, and the value itself is not sent.
        if (!PWApplication.getApplication().getCaipu().equals("")) {
            param.put("query_type", "caipu");
        }

        // The request is asynchronous; showResults runs in the listener with the parsed
        // SearchEntity, and an error response leaves the list unchanged.
        NetworkRequest.post("http://search.example/search/", param, SearchEntity.class,
                new Response.Listener<SearchEntity>() {
                    @Override
                    public void onResponse(SearchEntity result) {
                        showResults(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void showResults(SearchEntity entity) {

        // Skips the conversion when the fragment is no longer attached, because getString needs
        // its context; the adapter refresh below still runs in either case.
        if (isAdded()) {

            List<CookBookModel> caipu_list;
            List<NutritionalSupplementsModel> gongxiao_list;
            List<NutritionalCategoryItemModel> shicai_list;
            List<SymptomaticItemModel> zhengzhuang_list;
            List<YunfuZhuanTiEntity> zhuanti_list;

            zhengzhuang_list = entity.getZhengzhuang_list();
            shicai_list = entity.getShicai_list();
            gongxiao_list = entity.getGongxiao_list();
            caipu_list = entity.getCaipu_list();
            zhuanti_list = entity.getZhuanti_list();

            // The empty check depends on the mode: with the caipu value set only caipu_list
            // counts, otherwise the toast appears only when all five lists are null or empty.
            if (!PWApplication.getApplication().getCaipu().equals("")) {
                if (caipu_list == null || caipu_list.size() == 0) {
                    AndTools.showToast(getString(R.string.null_food), Toast.LENGTH_SHORT);
                }
            } else {
                if ((zhengzhuang_list == null || zhengzhuang_list.size() == 0) && (gongxiao_list == null || gongxiao_list.size() == 0)
                        && (shicai_list == null || shicai_list.size() == 0) && (caipu_list == null || caipu_list.size() == 0)
                        && (zhuanti_list == null || zhuanti_list.size() == 0)) {
                    AndTools.showToast(getString(R.string.null_food), Toast.LENGTH_SHORT);
                }

            }

            // Each non-empty list becomes one group, appended in the fixed order zhengzhuang,
            // shicai, gongxiao, caipu, zhuanti. Example: two zhengzhuang items and three caipu
            // items give two groups, at indices 0 and 1.
            if (zhengzhuang_list != null && zhengzhuang_list.size() > 0) {
                SearchGroupModel group = new SearchGroupModel();
                group.setTitle(getString(R.string.symptomatic));

                List<SearchModel> contentModels = new ArrayList<SearchModel>();
                for (SymptomaticItemModel model : zhengzhuang_list) {
                    SearchModel contentModel = new SearchModel();
                    contentModel.setImg(model.getImg());
                    contentModel.setContent(model.getZhaiyao());
                    contentModel.setTitle(model.getZhengzhuang());
                    contentModel.setUrl(model.getUrl());
                    // Code 0 makes a click in this group open JsWebviewActivity with the item's
                    // url and image.
                    contentModel.setFre(0);
                    contentModels.add(contentModel);
                }
                group.setSearchModelList(contentModels);
                groups.add(group);
            }

            if (shicai_list != null && shicai_list.size() > 0) {
                SearchGroupModel group = new SearchGroupModel();
                group.setTitle(getString(R.string.eat_proposal));

                List<SearchModel> contentModels = new ArrayList<SearchModel>();
                for (NutritionalCategoryItemModel model : shicai_list) {
                    SearchModel contentModel = new SearchModel();
                    contentModel.setImg(model.getImg());
                    contentModel.setContent(model.getZhaiyao());
                    contentModel.setTitle(model.getShicai());
                    contentModel.setSuitable(model.getSuitable());
                    // Code 1 makes a click open FoodDetailActivity with the item's title.
                    contentModel.setFre(1);
                    contentModels.add(contentModel);
                }
                group.setSearchModelList(contentModels);
                groups.add(group);
            }

            if (gongxiao_list != null && gongxiao_list.size() > 0) {
                SearchGroupModel group = new SearchGroupModel();
                group.setTitle(getString(R.string.related_effect));

                List<SearchModel> contentModels = new ArrayList<SearchModel>();
                for (NutritionalSupplementsModel model : gongxiao_list) {
                    SearchModel contentModel = new SearchModel();
                    contentModel.setImg(model.getImg());
                    contentModel.setContent(model.getZhaiyao());
                    contentModel.setTitle(model.getGongxiao());
                    // Code 2 makes a click open NutriltionalListActivity with the title; no url is
                    // set for this kind.
                    contentModel.setFre(2);
                    contentModels.add(contentModel);
                }
                group.setSearchModelList(contentModels);
                groups.add(group);
            }

            if (caipu_list != null && caipu_list.size() > 0) {
                SearchGroupModel group = new SearchGroupModel();
                group.setTitle(getString(R.string.related_cookbook));

                List<SearchModel> contentModels = new ArrayList<SearchModel>();
                for (CookBookModel model : caipu_list) {
                    SearchModel contentModel = new SearchModel();
                    contentModel.setImg(model.getImg());
                    contentModel.setTitle(model.getCaipu());
                    contentModel.setUrl(model.getLink());
                    // Code 3 makes a click open JsWebviewActivity with the url taken from getLink
                    // and the image.
                    contentModel.setFre(3);
                    contentModels.add(contentModel);
                }
                group.setSearchModelList(contentModels);
                groups.add(group);
            }

            if (zhuanti_list != null && zhuanti_list.size() > 0) {
                SearchGroupModel group = new SearchGroupModel();
                group.setTitle(getString(R.string.yunfuzhuanti));

                List<SearchModel> contentModels = new ArrayList<SearchModel>();
                for (YunfuZhuanTiEntity model : zhuanti_list) {
                    SearchModel contentModel = new SearchModel();
                    contentModel.setImg(model.getImg());
                    contentModel.setTitle(model.getTitle());
                    contentModel.setContent(model.getZhaiyao());
                    contentModel.setUrl(model.getUrl());
                    // Shares code 3 with the caipu group, so these items also open
                    // JsWebviewActivity with their url and image.
                    contentModel.setFre(3);
                    contentModels.add(contentModel);
                }
                group.setSearchModelList(contentModels);
                groups.add(group);
            }

            // Clears the caipu value after one use, so a later requestSearchResults call sends no
            // query_type unless the value is set again.
            PWApplication.getApplication().saveCaipu("");
        }

        // Redraws the groups, then expands them; expansion indices come from the same groups list
        // the adapter counts.
        adapter.notifyDataSetChanged();
        expandAllGroups();
    }

    /**
     * Expands indices 0 to groups.size() - 1; with three groups it calls expandGroup for 0, 1 and
     * 2.
     */
    private void expandAllGroups() {
        for (int i=0; i< groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onDestroy() {
        // Guards against initViews never having run; the ad's child views are removed before
        // destroy releases it.
        if ( adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Loads url into imageView through the shared ImageLoader with default options. Only a
     * successful load switches the view to FIT_XY, so failed or pending loads keep the layout's
     * scale type.
     */
    private void loadImage(String url, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * Lists every SearchModel of one group inside that group's single child row; display uses
     * getCount and getView, and each row binds a title, content and image.
     */
    class SearchItemAdapter extends BaseAdapter {

        private Context context;
        private List<SearchModel> models;
        private int groupIndex;

        public SearchItemAdapter(Context context, List<SearchModel> models, int groupIndex) {
            this.context = context;
            this.models = models;
            this.groupIndex = groupIndex;
        }

        public void setModels(List<SearchModel> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            // models is the list showResults stored in the group, so it is non-null and non-empty
            // for any group that was added.
            return models.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled row and its cached holder when one is given, so findViewById runs
            // only once per inflated row.
            ResultItemHolder holder = null;
            if (convertView == null) {
                holder = new ResultItemHolder();
                convertView = View.inflate(getActivity(), R.layout.search_grid_content_item_layout, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ResultItemHolder) convertView.getTag();
            }
            SearchModel model = models.get(position);
            holder.nameView.setText(model.getTitle());
            holder.contentView.setText(model.getContent());
            // Each bind starts a new load, so a recycled row's ImageView is asked for the current
            // item's image.
            loadImage(model.getImg(), holder.icon);
            return convertView;
        }
    }

    class ResultItemHolder {
        ImageView icon;
        TextView nameView;
        TextView contentView;
    }

    /**
     * Adapter over the fragment's groups list: one group row per SearchGroupModel showing its
     * title, and one child row per group that holds the nested list of all its items.
     */
    class SearchGroupAdapter extends BaseExpandableListAdapter {

        private Context context;
        private LayoutInflater inflater;

        public SearchGroupAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child, because a group's whole item list is drawn inside a single
            // SubListView row rather than as separate children.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // With one child per group, childPosition is 0 here, so this returns the group's first
            // item.
            return groups.get(groupPosition).getSearchModelList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition << 32 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no recycled view is given; bindGroupView then sets the title
                // in both cases.
                convertView = createGroupView(parent);
            }
            bindGroupView(groupPosition, convertView);
            return convertView;
        }

        private View createGroupView(ViewGroup parent) {
            return inflater.inflate(R.layout.search_expandlist_group_item_layout, null);
        }

        private void bindGroupView(int groupPosition, View convertView) {
            TextView tv = (TextView) convertView.findViewById(R.id.name);
            tv.setText(groups.get(groupPosition).getTitle());
        }

        private void onGroupChanged(int groupPosition) {

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The same child layout serves every group; bindChildView supplies the items.
                convertView = createChildView(parent, groupPosition);
            }
            bindChildView(groupPosition, childPosition, convertView);
            return convertView;
        }

        private View createChildView(ViewGroup parent, int groupPosition) {
            return inflater.inflate(R.layout.search_expandlistview_child_item_layout, null);
        }

        private void bindChildView(int groupPosition, int childPosition, View convertView) {

            // Sets a fresh SearchItemAdapter on every bind, so a recycled child row shows the
            // items of the group it now represents.
            SubListView listView = (SubListView) convertView.findViewById(R.id.listview);
            final List<SearchModel> searchModels = groups.get(groupPosition).getSearchModelList();
            listView.setAdapter(new SearchItemAdapter(getActivity(), searchModels, groupPosition));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The screen to open is chosen from the fre of the group's first item, since
                    // showResults gives every item in a group the same code; position then picks
                    // the clicked item. Example: a click at position 2 in a fre 3 group opens
                    // JsWebviewActivity with item 2's url and image.
                    if (searchModels.get(0).getFre() == 0) {
                        // The symptom page is opened from the item's url and image.
                        String img = searchModels.get(position).getImg();
                        String url = searchModels.get(position).getUrl();
                        JsWebviewActivity.launch(getActivity(), url, img);
                    }
                    //食材
                    if (searchModels.get(0).getFre() == 1) {
                        FoodDetailActivity.launch(getActivity(), searchModels.get(position).getTitle(), null);
                    }

                    //功效
                    if (searchModels.get(0).getFre() == 2) {
                        NutriltionalListActivity.launch(getActivity(), searchModels.get(position).getTitle());
                    }

                    //菜谱
                    if (searchModels.get(0).getFre() == 3) {
                        JsWebviewActivity.launch(getActivity(), searchModels.get(position).getUrl(), searchModels.get(position).getImg());
                    }
                }
            });
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
