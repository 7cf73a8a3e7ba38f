/*
 * Signs the user in with phone and password. onClick routes the buttons, and login runs only after
 * checkInputOK passes. On status 0, loginSuccess saves the credentials as the user profile, marks
 * the profile as changed, starts HomeActivity and closes pages through the application. The page
 * also listens for a local broadcast so it closes when registration reports success. The target
 * class name it was launched with is passed on to RegisterActivity.
 */
package com.android.pwel.pwel.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.NetWorkStatusModel;
import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.util.StringUtils;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页: 手机号和密码登录, 成功后回到首页原来的tab; 可转到注册和找回密码
 */
public class LoginActivity extends BaseActivity {

    /**
     * Extra naming the target class; here it is only forwarded to the register page.
     */
    public static final String TARGET_CLASS_KEY = "target_class_key";

    private EditText mPhoneNum;
    private EditText mPassword;
    private String mTargetClassName;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or the
     * receiver stays registered with the manager after the page is gone.
     */
    private BroadcastReceiver mRegisterReceiver;

    public static void launch(Context context, String targetClassName) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra(TARGET_CLASS_KEY, targetClassName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        mTargetClassName = getIntent().getStringExtra(TARGET_CLASS_KEY);
        mPhoneNum = (EditText) findViewById(R.id.phone_edittext);
        mPassword = (EditText) findViewById(R.id.password_edittext);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.quit_above).setOnClickListener(this);
        // 注册成功后注册页自己登录, 登录页不再需要
        mRegisterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Only local broadcasts with exactly this action string close the page.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegisterReceiver,
                new IntentFilter("REGISTER_SUCCESS_ACTION"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegisterReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.quit_above:
            onBackPressed();
            break;
        case R.id.login:
            if (checkInputOK()) {
                login();
            }
            break;
        case R.id.register:
            // Opens registration in REGISTER mode and carries the target class name along.
            RegisterActivity.launch(this, mTargetClassName, RegisterActivity.REGISTER);
            break;
        case R.id.forget_password:
            startActivity(new Intent(this, ForgetPasswordActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * Checks in this order: empty phone, phone format, blank password. The first failure shows its
     * prompt and returns false.
     */
    private boolean checkInputOK() {
        String phone = mPhoneNum.getEditableText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AndTools.showToast(getString(R.string.input_phone_num));
        } else if (!StringUtils.phoneCheck(phone)) {
            AndTools.showToast(getString(R.string.input_correct_phone_num));
        } else if (mPassword.getEditableText().toString().trim().isEmpty()) {
            AndTools.showToast(getString(R.string.input_password));
        } else {
            return true;
        }
        return false;
    }

    private void login() {
        // Final copies of the trimmed inputs, so the profile saved on success holds exactly the
        // values that were sent, even if the fields change while the request runs.
        final String phone = mPhoneNum.getEditableText().toString().trim();
        final String password = mPassword.getEditableText().toString().trim();
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("phone", phone);
        postParams.put("password", password);
        NetworkRequest.post("https://app-api.example/account/signin/", postParams, NetWorkStatusModel.class,
                new Response.Listener<NetWorkStatusModel>() {
                    @Override
                    public void onResponse(NetWorkStatusModel response) {
                        // A null response, which Gson gives for an empty body, counts as failure
                        // and gets the generic message. Otherwise a non-zero status shows the
                        // server's message.
                        if (response != null && response.getStatus() == 0) {
                            loginSuccess(phone, password);
                        } else {
                            AndTools.showToast(response == null ? getString(R.string.login_fail) : response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AndTools.showToast(getString(R.string.login_fail));
                    }
                });
    }

    private void loginSuccess(String phone, String password) {
        UserProfile userProfile = new UserProfile();
        userProfile.setPhone(phone);
        userProfile.setPassword(password);
        // The profile is saved and setProChanged is called before HomeActivity is started.
        PWApplication.getApplication().saveUserProfile(userProfile);
        PWApplication.getApplication().setProChanged(true);
        Intent intent = new Intent(this, HomeActivity.class);
        // HomeActivity receives the extra login with the value Yes.
        intent.putExtra("login", "Yes");
        startActivity(intent);
        // clearActivity runs after the new HomeActivity has been started, and finish then closes
        // this page as well.
        PWApplication.getApplication().clearActivity();
        finish();
    }
}
