/*
 * Lets a signed-in user change their password. The old, new and confirm fields are checked
 * locally, and then the old and new passwords are posted to the account-modify endpoint while a
 * progress dialog shows. A reply with status 0 sets the app-wide profile-changed flag and closes
 * the screen. Any other status shows the server's message, and a network error shows a generic
 * failure toast. The back button and the forgot-password link go through the same onClick switch.
 */
package com.android.pwel.pwel.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseLoginCheckActivity;
import com.android.pwel.pwel.model.HomeBannerEntity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改密码页
 */
public class ChangePasswordActivity extends BaseLoginCheckActivity {

    /**
     * Old, new and confirmation inputs; only the old and new values are sent, and the confirmation
     * is used only by the local check.
     */
    private EditText mOldPassword, mNewPassword, mCheckPassword;
    private ImageButton quit_above;
    /**
     * 加菊花
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout forget_password;

    /**
     * Opens the screen with no extras and no request code, so nothing is returned to the caller.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_layout);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The activity itself is passed as the click listener, through its base class, so all
        // three views are routed to onClick.
        findViewById(R.id.save).setOnClickListener(this);
        mOldPassword = (EditText) findViewById(R.id.old_password_text);
        mNewPassword = (EditText) findViewById(R.id.new_password_text);
        mCheckPassword = (EditText) findViewById(R.id.check_password);
        quit_above= (ImageButton) findViewById(R.id.quit_above);
        quit_above.setOnClickListener(this);
        forget_password= (LinearLayout) findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the switch handles the ids of this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save:
                onSaveClick();
                break;
            case R.id.quit_above:
                onBackPressed();
                break;
            case R.id.forget_password:
                Intent intent=new Intent(ChangePasswordActivity.this,ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void onSaveClick() {
        if (isCheckOK()) {
            changePassword();
        }
    }

    private void changePassword() {
        // The dialog is kept in a field so that both the success and the error callbacks can
        // dismiss it.
        mProgressDialog= AndTools.showProgress(ChangePasswordActivity.this,null, getString(R.string.updatiing),true,true);
        Map<String, String> map = new HashMap<>();
        map.put("action", "revise_password");
        map.put("password", mOldPassword.getEditableText().toString());
        map.put("new_password", mNewPassword.getEditableText().toString());
        // The reply is parsed as HomeBannerEntity; only its status and message are read.
        NetworkRequest.post("https://api.example/account/modify/", map, HomeBannerEntity.class, new Response.Listener<HomeBannerEntity>() {
            @Override
            public void onResponse(HomeBannerEntity response) {
                AndTools.dismissDialog(mProgressDialog);
                if (response.getStatus() == 0) {
                    AndTools.showToast(getString(R.string.change_password_success));
                    // Raises the shared flag that marks the profile as changed before the screen
                    // finishes.
                    PWApplication.getApplication().setProChanged(true);
                    finish();
                } else {
                    AndTools.showToast(response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.dismissDialog(mProgressDialog);
                Log.e("dev","5432");
                AndTools.showToast(getString(R.string.change_password_fail));
            }
        });
    }

    /**
     * Stops at the first failed rule with one toast: old empty, then new empty, then new not equal
     * to confirm. An empty confirm with a non-empty new password fails as a mismatch; for example,
     * old "a", new "b" and confirm "" show the same-password toast and return false. Length is not
     * checked, and a new password equal to the old one is not checked either.
     */
    private boolean isCheckOK() {
        boolean flag = false;
        if (TextUtils.isEmpty(mOldPassword.getEditableText().toString())) {
            AndTools.showToast(R.string.old_password);
        } else if (TextUtils.isEmpty(mNewPassword.getEditableText().toString())) {
            AndTools.showToast(R.string.new_password);
        } else if (!TextUtils.equals(mNewPassword.getEditableText().toString(), mCheckPassword.getEditableText().toString())) {
            AndTools.showToast(R.string.input_same_new_password);
        } else {
            flag = true;
        }
        return flag;
    }
}
