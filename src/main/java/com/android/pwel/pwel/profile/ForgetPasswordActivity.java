/*
 * Resets the password for a phone number in two steps. Tapping send checks the phone with
 * checkPhone and opens SecurityCodeDialog for that number; the dialog reports back through
 * afterSendVerification. Tapping commit checks the phone again, requires a non-blank password, and
 * posts the phone, code and new password. The page closes only when the server reports status 0.
 */
package com.android.pwel.pwel.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pwel.pwel.R;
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
 * 找回密码: 手机号、短信验证码(经图形验证码发送)和新密码
 */
public class ForgetPasswordActivity extends BaseActivity implements SecurityCodeDialog.SecurityCodeInterface {

    private EditText mPhoneNum;
    private EditText mVerification;
    private EditText mPassword;
    private TextView mSendVerification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_layout);
        mPhoneNum = (EditText) findViewById(R.id.phone_edittext);
        mVerification = (EditText) findViewById(R.id.verification);
        mPassword = (EditText) findViewById(R.id.password_edittext);
        mSendVerification = (TextView) findViewById(R.id.send_verification);
        mSendVerification.setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        findViewById(R.id.quit_above).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.quit_above:
            onBackPressed();
            break;
        case R.id.send_verification:
            if (checkPhone()) {
                // The dialog receives the phone as a string taken at this moment, after it has
                // passed the format check.
                SecurityCodeDialog dialog = new SecurityCodeDialog(this, phone());
                dialog.setListener(this);
                dialog.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
            break;
        case R.id.commit:
            // The verification code isn't checked here; it is sent as typed, even when empty, and
            // a rejection comes back as the server's message.
            if (checkPhone()) {
                if (mPassword.getEditableText().toString().trim().isEmpty()) {
                    AndTools.showToast(getString(R.string.input_password));
                } else {
                    resetPassword();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads the field on each call, so every check and the request see the current trimmed text.
     */
    private String phone() {
        return mPhoneNum.getEditableText().toString().trim();
    }

    /**
     * Shows one prompt and returns false for an empty number, or for one that
     * StringUtils.phoneCheck rejects. The empty check comes first, so a blank field gets the
     * enter-phone prompt rather than the format prompt.
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(phone())) {
            AndTools.showToast(getString(R.string.input_phone_num));
        } else if (!StringUtils.phoneCheck(phone())) {
            AndTools.showToast(getString(R.string.input_correct_phone_num));
        } else {
            return true;
        }
        return false;
    }

    private void resetPassword() {
        // Values are trimmed the same way as the checked ones, so what was checked is what gets
        // sent.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("action", "reset_password");
        postParams.put("phone", phone());
        postParams.put("code", mVerification.getEditableText().toString().trim());
        postParams.put("password", mPassword.getEditableText().toString().trim());
        NetworkRequest.post("https://app-api.example/account/regist/", postParams, NetWorkStatusModel.class,
                new Response.Listener<NetWorkStatusModel>() {
                    @Override
                    public void onResponse(NetWorkStatusModel response) {
                        // Status 0 closes the page after a success toast; any other status shows
                        // the server's message and keeps the inputs for another try.
                        if (response.getStatus() == 0) {
                            AndTools.showToast(getString(R.string.change_password_success));
                            finish();
                        } else {
                            AndTools.showToast(response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connection or parsing failures show a generic failure message.
                        AndTools.showToast(getString(R.string.change_password_fail));
                    }
                });
    }

    @Override
    public void afterSendVerification() {
        // The button stays disabled with the sent label for the life of this page; nothing in this
        // class enables it again.
        mSendVerification.setEnabled(false);
        mSendVerification.setText(R.string.verification_sent);
    }
}
