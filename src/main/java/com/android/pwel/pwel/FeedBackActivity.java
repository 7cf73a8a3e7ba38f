/*
 * Collects a feedback message plus a QQ number or phone number and posts them to the server. One
 * shared text watcher on all three fields decides after every edit whether the commit button is
 * enabled. Tapping commit shows a progress dialog and sends the three field texts with an action
 * parameter. A response with status 0 closes the screen, any other status shows the server's
 * message, and a network error shows a failure toast. The quit button behaves like Back.
 */
package com.android.pwel.pwel;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.NetWorkStatusModel;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.util.StringUtils;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * notes:意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    private EditText mContent, mQQ, mPhone;
    private TextView mCommit;
    private ImageButton mQuitButton;
    /**
     * Kept in a field so that both the success callback and the error callback can dismiss the
     * dialog that onCommitClick opened.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        initViews();
    }

    private void initViews() {
        mContent = (EditText) findViewById(R.id.content);
        // The same watcher instance is attached to all three fields, so an edit in any one of them
        // re-runs the whole enable check.
        mContent.addTextChangedListener(mWatcher);
        mQQ = (EditText) findViewById(R.id.qq);
        mQQ.addTextChangedListener(mWatcher);
        mPhone = (EditText) findViewById(R.id.phone);
        mPhone.addTextChangedListener(mWatcher);
        mCommit = (TextView) findViewById(R.id.commit);
        // The activity itself is the click listener for both buttons; onClick tells them apart by
        // view id.
        mCommit.setOnClickListener(this);
        mQuitButton = (ImageButton) findViewById(R.id.quit_above);
        mQuitButton.setOnClickListener(this);
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are required by the interface
     * but left empty.
     */
    final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkCommitStatus();
        }
    };

    /**
     * 检查提交按钮是否变化
     */
    private void checkCommitStatus() {
        // Content must be non-empty, and either the QQ field holds trimmed numeric text or the
        // phone field passes phoneCheck. For example, content "slow app", an empty QQ and a phone
        // that passes phoneCheck enables the button, while an empty content disables it whatever
        // the other fields hold. Until the first edit, the button keeps the state the layout gives
        // it.
        boolean enable = !TextUtils.isEmpty(mContent.getEditableText()
                .toString())
                && ((!TextUtils.isEmpty(mQQ.getEditableText().toString()) && StringUtils
                .isNumeric(mQQ.getEditableText().toString().trim())) || (!TextUtils
                .isEmpty(mPhone.getEditableText().toString()) && StringUtils
                .phoneCheck(mPhone.getEditableText().toString().trim())));
        mCommit.setEnabled(enable);

    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first, then this switch routes the two ids this screen
        // registered.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.quit_above:
                onBackPressed();
                break;
            case R.id.commit:
                onCommitClick();
                break;
            default:
        }
    }

    private void onCommitClick() {
        // The dialog is stored before the request starts because the callbacks close it by this
        // reference.
        mProgressDialog = AndTools.showProgress(this, null,
                getString(R.string.committing), true, true);//加载框
        Map<String, String> params = new HashMap<>();
        params.put("action", "put_suggestion");//操作
        //请求参数 手机号码/反馈内容/QQ
        params.put("phone", mPhone.getEditableText().toString());
        // Values are sent untrimmed, although the enable check trimmed QQ and phone before
        // validating them.
        params.put("content", mContent.getEditableText().toString());
        params.put("qq", mQQ.getEditableText().toString());
//        请求服务器
        NetworkRequest.post("http://app-server.example/account/modify/",
                params, NetWorkStatusModel.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object m) {
                        // The cast holds because the post was told to parse the reply into
                        // NetWorkStatusModel.
                        handleCommitResponse((NetWorkStatusModel) m);
                    }

                    void handleCommitResponse(NetWorkStatusModel m) {
                        // Any exception while dismissing is only logged, so the result toast is
                        // still shown.
                        try {
                            AndTools.dismissDialog(mProgressDialog);
                        } catch (Exception e) {
                            Log.e("ghj", "progressDialogeeeeeee");
                        }
                        // Status 0 means success, and the screen closes. Any other status stays on
                        // this screen with the fields kept, so the user can resubmit.
                        if (m.getStatus() == 0) {
                            AndTools.showToast(getString(R.string.commit_success));
                            finish();
                        } else {
                            AndTools.showToast(m.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            AndTools.dismissDialog(mProgressDialog);
                        } catch (Exception e) {
                            Log.e("ghj", "progressDialogeeeeeee");
                        }
                        // No retry is made; the commit button stays enabled, so the user can tap
                        // it again.
                        AndTools.showToast(getString(R.string.commit_fail));
                    }
                });
    }
}
