/*
 * Fetches and shows the text for one pregnancy week. launch passes the week as a string; onCreate
 * binds the two text views and then sends the request; the response listener fills them when the
 * reply arrives. The views must be found before getKnowledge runs, because the listeners write to
 * them. A network error only shows a toast and leaves both views as the layout set them.
 */
package com.android.pwel.pwel.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 本周孕育知识: 首页孕周卡片点进来, 显示第week周的知识
 */
public class PregnancyKnowledgeActivity extends BaseActivity {

    private static final String WEEK_KEY = "week";

    private TextView mTitle;
    private TextView mContent;

    /**
     * The week stays a string throughout and goes into the request parameters unchanged.
     */
    public static void launch(Activity activity, String week) {
        Intent intent = new Intent();
        intent.setClass(activity, PregnancyKnowledgeActivity.class);
        intent.putExtra(WEEK_KEY, week);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy_knowledge_layout);
        setActionBarTitle(getString(R.string.week_knowledge));
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        getKnowledge(getIntent().getStringExtra(WEEK_KEY));
    }

    private void getKnowledge(String week) {
        // Form parameters: the action names the query, and week selects which week's entry comes
        // back.
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_yunfu_week_knowledge");
        params.put("week", week);
        // The reply comes back as a KnowledgeEntity in the success listener; failures go to the
        // error listener.
        NetworkRequest.post("https://api.dietapp.example/yunfu_weeks", params, KnowledgeEntity.class,
                new Response.Listener<KnowledgeEntity>() {
                    @Override
                    public void onResponse(KnowledgeEntity response) {
                        // Status 0 fills both title and content. Any other status puts the server
                        // message in the content view and leaves the title as it was.
                        if (response.status == 0) {
                            mTitle.setText(response.title);
                            mContent.setText(response.content);
                        } else {
                            mContent.setText(response.message);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AndTools.showToast(R.string.network_error);
                    }
                });
    }

    /**
     * yunfu_weeks action=get_yunfu_week_knowledge 的返回: status 0 时有该周的标题和正文, 否则只有message
     */
    static class KnowledgeEntity {
        /**
         * Package-private fields with no setters; only the response listener above reads them.
         */
        int status;
        String message;
        String title;
        String content;
    }
}
