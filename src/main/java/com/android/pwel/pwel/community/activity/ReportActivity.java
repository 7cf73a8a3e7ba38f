/*
 * Lets the user report a user, a post or a comment. launch() passes the target's id, the author
 * name, the text and a type constant; onCreate reads them, then builds the title and the content
 * preview from the type. Submit finds the checked radio button and posts its label as the reason,
 * together with the id, to an endpoint and under a parameter name chosen by the same type. After
 * any server answer or a network error a toast is shown and the screen closes.
 */
package com.android.pwel.pwel.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.community.utils.EmojiTextView;
import com.android.pwel.pwel.community.utils.RichTextHelper;
import com.android.pwel.pwel.model.ReportResultModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报界面
 */
public class ReportActivity extends BaseActivity {
    public static final String ID_KEY = "id_key";
    public static final String NAME_KEY = "name_key";
    public static final String CONTENT_KEY = "content_key";
    public static final String TYPE_KEY = "type_key";

    /**
     * POST parameter names for the target id, one for each report type.
     */
    public static final String PEOPLE_ID_TYPE = "target_uid";
    public static final String FEED_ID_TYPE = "feed_id";
    public static final String COMMENT_ID_TYPE = "comment_id";

    /**
     * Report types; mType picks the title suffix, the endpoint, the id parameter and the "already
     * reported" message from these.
     */
    public static final int PEOPLE_TYPE = 0;
    public static final int FEED_TYPE = 1;
    public static final int COMMENT_TYPE = 2;

    private ImageView mBackButton;
    private TextView mSubmit;
    private TextView mTitle;
    private EmojiTextView mEmojiTextView;
    private TextView mReportTitle;
    private RadioGroup mRadioGroup;

    private String mId;
    private String mName;
    private String mContent;
    private int mType;

    public static void launch(Context context, String id, String name, String content, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ReportActivity.class);
        intent.putExtra(ID_KEY, id);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(NAME_KEY, name);
        intent.putExtra(CONTENT_KEY, content);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);
        initIntentValue();
        initView();
        initEvent();
    }

    private void initEvent() {
        mTitle.setText(R.string.report);
        String titleSuffix = "";
        // A type outside the three constants leaves the suffix empty and the preview untouched.
        switch (mType) {
            case PEOPLE_TYPE:
                titleSuffix = " 孕食用户";
                // A user report has no text to quote, so the preview is hidden.
                mEmojiTextView.setVisibility(View.GONE);
                break;
            case FEED_TYPE:
                titleSuffix = "的孕食";
                setContent();
                break;
            case COMMENT_TYPE:
                titleSuffix = "的评论";
                setContent();
                break;
        }
        // For example, name "abc" with FEED_TYPE gives "举报@abc的孕食".
        mReportTitle.setText("举报@" + mName + titleSuffix);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every child of the group is cast to RadioButton and one request is sent per
                // checked button; with nothing checked nothing is sent and the screen stays open.
                for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        switch (mType) {
                            case PEOPLE_TYPE:
                                // The button's visible text is sent as sp_type, so the layout's
                                // labels are the reason values the server receives.
                                sendReport("https://rest.wsq.umeng.com/0/spam/user", PEOPLE_ID_TYPE, mId, radioButton.getText().toString());
                                break;
                            case FEED_TYPE:
                                sendReport("https://rest.wsq.umeng.com/0/spam/feed", FEED_ID_TYPE, mId, radioButton.getText().toString());
                                break;
                            case COMMENT_TYPE:
                                sendReport("https://rest.wsq.umeng.com/0/spam/comment", COMMENT_ID_TYPE, mId, radioButton.getText().toString());
                                break;
                        }
                    }
                }
            }

            /**
             * 发送举报信息
             */
            private void sendReport(String url, String idType, String id, String sp_type) {
                String access_token = "&access_token=" + PWApplication.getApplication().getUmengToken();
                // The token goes in the query string; the id and the reason go in the form body.
                final String URL = url + "?" + "ak=YOUR_UMENG_APP_KEY" + access_token;
                Map<String, String> params = new HashMap<>();
                params.put(idType, id);
                params.put("sp_type", sp_type);
                NetworkRequest.post(URL, params, ReportResultModel.class, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        ReportResultModel result = (ReportResultModel) response;
                        // Any status other than "success", including a missing one, is shown as a
                        // type-specific "already reported" message.
                        if (result.getStatus() != null && result.getStatus().equals("success")) {
                            AndTools.showToast("举报成功");
                        } else {
                            switch (mType) {
                                case PEOPLE_TYPE:
                                    AndTools.showToast("该用户已经被举报");
                                    break;
                                case FEED_TYPE:
                                    AndTools.showToast("该孕食已经被举报");
                                    break;
                                case COMMENT_TYPE:
                                    AndTools.showToast("该评论已经被举报");
                                    break;
                            }
                        }
                        // The screen closes after either answer, so one submit ends it.
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        AndTools.showToast(R.string.network_error);
                        // A network error also closes the screen without retrying.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 设置内容
     */
    private void setContent(){
        // The content is turned into rich text by RichTextHelper and bound to the emoji view,
        // which is passed so the builder can work against it.
        SpannableStringBuilder stringBuilder = RichTextHelper.buildRichText(mContent,this,mEmojiTextView,null,null);
        mEmojiTextView.setText(stringBuilder);
    }

    private void initView() {
        mBackButton = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title_tv);
        mEmojiTextView = (EmojiTextView)findViewById(R.id.report_content);
        mReportTitle = (TextView) findViewById(R.id.report_title);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mSubmit = (TextView) findViewById(R.id.submit);
    }

    private void initIntentValue() {
        mId = getIntent().getStringExtra(ID_KEY);
        mName = getIntent().getStringExtra(NAME_KEY);
        mContent = getIntent().getStringExtra(CONTENT_KEY);
        // A missing type extra falls back to a user report.
        mType = getIntent().getIntExtra(TYPE_KEY,PEOPLE_TYPE);
    }
}
