/*
 * Shows one topic's timeline under a title with the topic's name and lets a logged-in user post
 * into that topic. The topic id and name come in through launch(), and the timeline fragment is
 * placed only when an id was given. The compose button opens CompileActivity for a result, passing
 * the topic's id and name, and a RESULT_OK answer refreshes the timeline.
 */
package com.android.pwel.pwel.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.community.fragment.TopicTimelineFragment;
import com.android.pwel.pwel.profile.LoginActivity;

public class TopicCommonActivity extends BaseActivity {
    public static final String TOPIC_ID_KEY = "topic_id_key";
    public static final String TOPIC_NAME_KEY = "topic_name_key";

    private ImageView mBackButton;
    private ImageView mCompileButton;
    private TextView mTitle;
    private String mTopicId;
    private String mTopicName;

    /**
     * Request code for the compose screen; onActivityResult reacts only to this code.
     */
    public static final int TOPIC_REQUEST_CODE = 101;


    public static void launch(Context context, String id, String name) {
        Intent intent = new Intent();
        intent.setClass(context, TopicCommonActivity.class);
        intent.putExtra(TOPIC_ID_KEY, id);
        intent.putExtra(TOPIC_NAME_KEY, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_common_layout);
        initIntentValue();
        initView();
        initEvent();
        // Without an id no fragment is added, which is why onActivityResult checks the same id
        // before casting the container's fragment.
        if (mTopicId != null){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, TopicTimelineFragment.newInstance(mTopicId)).commit();
        }

    }

    private void initIntentValue() {
        mTopicId = getIntent().getStringExtra(TOPIC_ID_KEY);
        mTopicName = getIntent().getStringExtra(TOPIC_NAME_KEY);
    }

    private void initEvent() {
        mTitle.setText(mTopicName);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCompileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login flags are needed to post; otherwise the login screen opens with this
                // class's name as the source string.
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(TopicCommonActivity.this, CompileActivity.class);
                    // The publish type marks the post as belonging to a topic, and the topic's
                    // name and id go with it.
                    intent.putExtra("publish__type_key", CompileActivity.PUBLISH_TOPIC);
                    intent.putExtra("pulish_topic_name_key", mTopicName);
                    intent.putExtra("pulish_topic_id_key", mTopicId);
                    // Started for a result so that a finished post can trigger a refresh of the
                    // timeline.
                    startActivityForResult(intent, TOPIC_REQUEST_CODE);
                } else {
                    LoginActivity.launch(TopicCommonActivity.this, "TopicCommonActivity.class");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A post written here shows at the top of the topic's timeline.
        if (requestCode == TOPIC_REQUEST_CODE && resultCode == RESULT_OK && mTopicId != null) {
            ((TopicTimelineFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content)).onRefresh();
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title_tv);
        mBackButton = (ImageView) findViewById(R.id.back);
        mCompileButton = (ImageView) findViewById(R.id.compile);
    }
}
