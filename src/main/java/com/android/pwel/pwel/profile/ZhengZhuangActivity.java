/*
 * Lets the user pick symptoms from a server list and saves only the changes. The caller passes the
 * names already recorded. The list response builds mSelected, a 0/1 flag per item index kept
 * parallel to itemModels, and marks those recorded names. A grid tap flips one flag and restyles
 * that cell, while the adapter draws every cell from the flags. On add_record each flag is
 * compared with the original names and one set_zhengzhuang post is sent per difference. RESULT_OK
 * goes back to the caller once every post has returned.
 */
package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.SymptomaticItemEntity;
import com.android.pwel.pwel.model.SymptomaticItemModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.SubGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhengZhuangActivity extends BaseActivity {
    private ImageButton quit_above;
    private TextView cancel_all, add_record;
    /**
     * Stays empty until the list arrives, so before then there is nothing to tap, reset or submit.
     */
    private int[] mSelected = new int[0];
    private SubGridView mGridView;
    private Zhengzhuangadapter myAdapter;
    /**
     * The adapter holds this same list object, so the list is refilled in place rather than
     * reassigned.
     */
    private List<SymptomaticItemModel> itemModels = new ArrayList<>();
    /**
     * Because it is static, it outlives this activity and is shared by every instance; it is
     * replaced only when an intent carries the extra.
     */
    private static ArrayList<String> MyzhengzhuangList = new ArrayList<>();
    /**
     * Used as a set of the originally recorded names: every value is 1 and only the keys are
     * checked.
     */
    Map<String, Integer> MyzhengzhuangDict = new HashMap<>();
    public final static String ZHENGZHUANG_LIST_KEY = "zhengzhuang_list_key";
    /**
     * Put into the result intent under RESULT_KEY.
     */
    public static final int RESULT_NUM = 2001;
    public static final String RESULT_KEY = "result_key";


    /**
     * The list holds the symptom names already recorded, and the result comes back with the
     * caller's requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode, ArrayList<String> list) {
        Intent intent = new Intent();
        intent.setClass(activity, ZhengZhuangActivity.class);
        intent.putStringArrayListExtra(ZHENGZHUANG_LIST_KEY, list);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhengzhuang_dialog_layout);
        // The list response reads MyzhengzhuangList, which initIntentValue fills, and calls
        // myAdapter, which initView creates.
        initIntentValue();
        getZhengzhuangList();
        initView();
        getZhengzhuangList();
    }

    private void initIntentValue() {
        Intent intent = getIntent();
        ArrayList<String> list = intent.getStringArrayListExtra(ZHENGZHUANG_LIST_KEY);
        // A missing extra keeps whatever names the static list already holds.
        if (list != null) {
            MyzhengzhuangList.clear();
            MyzhengzhuangList.addAll(list);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.quit_above:
                onBackPressed();
                break;
            case R.id.cancel_all:

                // Sets every flag to 0 and reruns initView, which binds a new adapter over
                // itemModels so every cell redraws unselected.
                for (int i = 0, len = mSelected.length; i < len; i++) {
                    mSelected[i] = 0;
                    initView();
                }
                break;
            case R.id.add_record:
                addRecord();
                break;
            default:
                break;
        }
    }

    /**
     * setResult comes before the failure check, so after a failed post the result is already in
     * place when the user later backs out.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, RESULT_NUM);
        setResult(RESULT_OK, intent);
        if (mRecordFailed) {
            AndTools.showToast(R.string.update_fail);
            return;
        }
        finish();
    }

    /** 未返回的修改请求数: 全部返回后才把结果交给上一页, 它据此重新获取症状 */
    private int mPendingRecords;
    /** 有修改请求失败时留在本页提示, 可再次提交; 返回时上一页仍重新获取症状 */
    private boolean mRecordFailed;

    public void addRecord() {
        // Cleared for each submission, so a retry after a failure can still finish if all of its
        // posts succeed.
        mRecordFailed = false;
        for (int i = 0, len = mSelected.length; i < len; i++) {
            // 0: deselected, 1: newly selected, -1: unchanged
            int valid = -1;
            // Example: with recorded names {A}, items [A, B, C] and flags [0, 1, 0], A gives valid
            // 0, B gives valid 1 and C stays at -1. Two posts go out and mPendingRecords becomes
            // 2.
            if (mSelected[i] == 0 && MyzhengzhuangDict.containsKey(itemModels.get(i).getZhengzhuang())) {
                valid = 0;
            }
            if (mSelected[i] == 1 && !MyzhengzhuangDict.containsKey(itemModels.get(i).getZhengzhuang())) {
                valid = 1;
            }
            if (valid > -1) {
                // Incremented once per post; each reply, success or error, decrements it once.
                mPendingRecords++;
                final Map<String, String> params = new HashMap<>();
                params.put("action", "set_zhengzhuang");
                params.put("valid", "" + valid);
                params.put("zhengzhuang", itemModels.get(i).getZhengzhuang());
                NetworkRequest.post("https://api.example/account/profile/", params,
                        SymptomaticItemModel.class, new Response.Listener<SymptomaticItemModel>() {

                            @Override
                            public void onResponse(SymptomaticItemModel model) {
                                // The reply body is not read. Only the count matters, and the last
                                // reply to arrive calls sendResult.
                                if (--mPendingRecords == 0) sendResult();
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A single error marks the whole submission as failed, but it
                                // still counts toward finishing.
                                mRecordFailed = true;
                                if (--mPendingRecords == 0) sendResult();
                            }
                        });
            }

        }
        // With no differences nothing was posted, so the result is sent and the screen closes at
        // once.
        if (mPendingRecords == 0) sendResult();
    }

    /**
     * Each call looks up the views again and binds a new adapter over the shared itemModels.
     */
    private void initView() {
        quit_above = (ImageButton) findViewById(R.id.quit_above);
        quit_above.setOnClickListener(this);
        cancel_all = (TextView) findViewById(R.id.cancel_all);
        cancel_all.setOnClickListener(this);
        add_record = (TextView) findViewById(R.id.add_record);
        add_record.setOnClickListener(this);
        mGridView = (SubGridView) findViewById(R.id.gridview);
        myAdapter = new Zhengzhuangadapter(this, itemModels);
        mGridView.setAdapter(myAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView itemText = (TextView) view.findViewById(R.id.text);
                // Flips only this cell's flag and style in place. The adapter is not notified, and
                // getView later draws the cell from the same flag.
                if (mSelected[position] == 0) {
                    itemText.setBackgroundResource(R.drawable.tab_red);
                    itemText.setTextColor(getResources().getColor(R.color.white));
                    mSelected[position] = 1;
                } else if (mSelected[position] == 1) {
                    itemText.setBackgroundResource(R.drawable.tab_current);
                    itemText.setTextColor(getResources().getColor(R.color.jinchi_color));
                    mSelected[position] = 0;
                }

            }
        });
    }

    private void getZhengzhuangList() {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "get_zhengzhuang_list");
        params.put("current_version", PWApplication.getApplication().getAppVersion());
        NetworkRequest.post("http://api.example/shicai/", params,
                SymptomaticItemEntity.class, new Response.Listener<SymptomaticItemEntity>() {
                    @Override
                    public void onResponse(SymptomaticItemEntity response) {
                        List<SymptomaticItemModel> list = response.getZhengzhuang_list();
                        // A null list leaves the flags, the items and the grid as they were.
                        if (list != null) {
                            // The flags are rebuilt at the new list's size so their indexes stay
                            // aligned with itemModels.
                            mSelected = new int[list.size()];
                            MyzhengzhuangDict.clear();
                            // The lookup set is rebuilt from the caller's names, and duplicate
                            // names collapse to one key.
                            for (int i = 0; i < MyzhengzhuangList.size(); i++) {
                                MyzhengzhuangDict.put(MyzhengzhuangList.get(i), 1);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                if (MyzhengzhuangDict.containsKey(list.get(i).getZhengzhuang())) {
                                    // Example: recorded names [B] with list [A, B] give flags [0,
                                    // 1].
                                    mSelected[i] = 1;
                                } else {
                                    mSelected[i] = 0;
                                }
                            }
                            itemModels.clear();
                            itemModels.addAll(list);
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * Draws one cell per symptom, reading the activity's mSelected at the same position.
     */
    class Zhengzhuangadapter extends BaseAdapter {

        List<SymptomaticItemModel> mList;
        private LayoutInflater mInflater;

        public Zhengzhuangadapter(Context context,
                                  List<SymptomaticItemModel> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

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
        public View getView(int position, View view, ViewGroup parent) {
            Viewholder holder;
            // A recycled cell reuses the holder stored in its tag instead of searching the view
            // again.
            if (view == null) {
                holder = new Viewholder();
                view = mInflater.inflate(R.layout.zhengzhuang_layout, null);
                holder.textView = (TextView) view.findViewById(R.id.text);

                view.setTag(holder);
            } else {
                holder = (Viewholder) view.getTag();
            }
            String name = mList.get(position).getZhengzhuang();
            holder.textView.setText(name);
            // Both branches set the background and the text colour because a recycled cell may
            // still carry the other style.
            if (mSelected[position] == 1) {
                holder.textView.setBackgroundResource(R.drawable.tab_red);
                holder.textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.textView.setBackgroundResource(R.drawable.tab_current);
                holder.textView.setTextColor(getResources().getColor(R.color.jinchi_color));
            }

            return view;
        }

        class Viewholder {
            TextView textView;
        }
    }
}
