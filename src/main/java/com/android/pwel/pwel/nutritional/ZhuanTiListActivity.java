/*
 * Shows topic articles from the zhuanti endpoint (action get_zhuanti_list) with image, title and
 * summary per row, and opens a tapped article's url in JsWebviewActivity. mListData is shared with
 * the adapter, so onResponse refills it in place and notifies the adapter.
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
import com.android.pwel.pwel.model.YunfuZhuanTiEntity;
import com.android.pwel.pwel.model.YunfuZhuanTiListEntity;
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
 * 孕妇专题: 专题文章列表, 点一篇打开它的网页
 */
public class ZhuanTiListActivity extends BaseActivity {

    /**
     * Read by both the adapter and the click listener; its order is the row order, so it must
     * never be reassigned.
     */
    private List<YunfuZhuanTiEntity> mListData = new ArrayList<>();
    private CommonAdapter<YunfuZhuanTiEntity> mAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ZhuanTiListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookbook_list_layout);
        setActionBarTitle(getString(R.string.yunfuzhuanti));
        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new CommonAdapter<YunfuZhuanTiEntity>(this, mListData, R.layout.nutritional_item_layout) {
            @Override
            public void convert(ViewHolder holder, YunfuZhuanTiEntity model) {
                ImageLoader.getInstance().displayImage(model.getImg(), (ImageView) holder.getView(R.id.imageview));
                holder.setText(R.id.name, model.getTitle());
                holder.setText(R.id.content, model.getZhaiyao());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YunfuZhuanTiEntity model = mListData.get(position);
                // The url and image come from the same row data the adapter drew.
                JsWebviewActivity.launch(ZhuanTiListActivity.this, model.getUrl(), model.getImg());
            }
        });
        // Rows stay empty until the answer arrives.
        getTopics();
    }

    private void getTopics() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_zhuanti_list");
        NetworkRequest.post("http://api.example/zhuanti/", params, YunfuZhuanTiListEntity.class,
                new Response.Listener<YunfuZhuanTiListEntity>() {
                    @Override
                    public void onResponse(YunfuZhuanTiListEntity entity) {
                        // A missing list keeps the current rows; an empty one clears them.
                        if (entity.getZhuanti_list() != null) {
                            mListData.clear();
                            mListData.addAll(entity.getZhuanti_list());
                            // Needed so the ListView picks up the new row count.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors only show a toast; nothing retries.
                        AndTools.showToast(R.string.network_error);
                    }
                });
    }
}
