/*
 * Serves two flows on one screen, chosen by the position extra: registering a phone account, or
 * resetting the account tied to a phone. The send button validates the phone and opens
 * SecurityCodeDialog, whose callback afterSendVerification disables the button and starts a
 * 60-second countdown. A successful registration saves the phone and password into the shared
 * UserProfile. It then either goes home and clears the activity list when no target is given, or
 * signs in first, and in both cases broadcasts REGISTER_SUCCESS_ACTION. A successful reset returns
 * the phone number as the activity result and finishes.
 */
package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.NetWorkStatusModel;
import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.util.StringUtils;
import com.android.pwel.pwel.volley.Response.ErrorListener;
import com.android.pwel.pwel.volley.Response.Listener;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements
        SecurityCodeDialog.SecurityCodeInterface {

    /**
     * The target extra's value is only tested for emptiness in registerSuccess; it picks between
     * going straight home and signing in first.
     */
    public static final String TARGET_CLASS_KEY = "target_class_key";

    public static final String POSITION_KEY = "position_key";
    public static final String PHONE_NUM = "phone_num";

    /**
     * Values for POSITION_KEY; initEvents and onClick treat any value other than REGISTER as
     * reset.
     */
    public static final int REGISTER = 0;
    public static final int RESET = 1;

    private TextView mTitleName;

    private EditText mPhoneNum;
    private EditText mPassword;
    private EditText mVerification;
    private TextView mSendVerification;
    private TextView mRegister;
    private ImageButton quit_above;

    private ProgressDialog mLoading;
    private CountDownTimer mCountDownTimer;
    /**
     * The countdown runs RE_SEND_VERIFICATION_TIME * SEND_UNIT = 60000 ms and ticks every 1000 ms.
     */
    private static final int SEND_UNIT = 1000;
    private static final int RE_SEND_VERIFICATION_TIME = 60;

    private String mTargetClassName;
    private int mPosition;

    /**
     * position should be REGISTER or RESET; activity_name becomes the target checked after
     * registration.
     */
    public static void launch(Context context, String activity_name,
            int position) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        intent.putExtra(TARGET_CLASS_KEY, activity_name);
        intent.putExtra(POSITION_KEY, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        // Extras come first because initEvents reads mPosition, and views come before initEvents
        // because it sets mTitleName. The timer is only created here; afterSendVerification starts
        // it.
        initIntentValue();
        initViews();
        initEvents();
        initCountDownTime();
    }

    private void initEvents() {
        if (mPosition == REGISTER) {
            mTitleName.setText(getString(R.string.register));
        } else {
            mTitleName.setText(getString(R.string.reset_phone));
        }
    }

    private void initIntentValue() {
        mTargetClassName = getIntent().getStringExtra(TARGET_CLASS_KEY);
        // A missing extra defaults to the register flow.
        mPosition = getIntent().getIntExtra(POSITION_KEY, REGISTER);
    }

    private void initViews() {
        mPhoneNum = (EditText) findViewById(R.id.phone_edittext);
        mPassword = (EditText) findViewById(R.id.password_edittext);
        mVerification = (EditText) findViewById(R.id.verification);
        mSendVerification = (TextView) findViewById(R.id.send_verification);
        mTitleName = (TextView) findViewById(R.id.register_text);
        // setOnClickListener(this) works through BaseActivity's click listener, whose onClick is
        // overridden below.
        mSendVerification.setOnClickListener(this);

        mRegister = (TextView) findViewById(R.id.register);
        mRegister.setOnClickListener(this);

        quit_above = (ImageButton) findViewById(R.id.quit_above);
        quit_above.setOnClickListener(this);

        TextView agreement = (TextView) findViewById(R.id.user_agreement);
        String text = getString(R.string.register_agreement);
        // The link runs from the first '《' to the end of the text, so the agreement string has to
        // contain that character; indexOf returns -1 without it.
        agreement.setText(getClickableSpan(text, text.indexOf('《'), text.length()));
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initCountDownTime() {
        mCountDownTimer = new CountDownTimer(RE_SEND_VERIFICATION_TIME
                * SEND_UNIT, SEND_UNIT) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second. For example, 59600 ms left shows 59.
                int seconds = (int) (millisUntilFinished / SEND_UNIT);
                updateSendVerificationText(seconds);
            }

            public void onFinish() {
                // Re-enables the button that afterSendVerification disabled and restores its
                // original label.
                mSendVerification.setEnabled(true);
                mSendVerification.setText(R.string.fetch_verification);
            }
        };
    }

    private SpannableString getClickableSpan(String text, int startIndex,
            int endIndex) {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("RegisterClick","v click=======>");
                UserProActivity.launch(RegisterActivity.this);

            }
        };
        SpannableString clickableSpan = new SpannableString(text);
        clickableSpan.setSpan(new Clickable(listener), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return clickableSpan;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handling runs first, then the ids of this screen.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.quit_above:
            this.onBackPressed();
            break;
        case R.id.send_verification:
            onSendVerificationClick();
            break;
        case R.id.register:
            if (mPosition == REGISTER) {
                onRegisterClick();
            } else {
                onResetPhone();
            }
            break;
        default:
            break;
        }
    }

    private void onResetPhone() {
        Map<String, String> postParams = new HashMap<String, String>();
        // Same endpoint as registration, told apart by the reset_phone action.
        postParams.put("action", "reset_phone");
        postParams.put("phone",
                mPhoneNum.getEditableText().toString().trim());
        postParams.put("code",
                mVerification.getEditableText().toString().trim());
        postParams.put("password",
                mPassword.getEditableText().toString().trim());
        Listener<NetWorkStatusModel> listener = new Listener<NetWorkStatusModel>() {

            @Override
            public void onResponse(NetWorkStatusModel response) {
                // Status 0 means success, and the server's message is shown either way. A network
                // error is ignored, and no progress dialog is shown for this request.
                if (response != null && response.getStatus() == 0) {
                    AndTools.showToast(response.getMessage());
                    resultPhoneNum();
                } else {
                    AndTools.showToast(response == null ? getString(R.string.update_fail) : response.getMessage());
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        NetworkRequest.post("https://app-api.example/account/regist/",
                postParams, NetWorkStatusModel.class, listener, errorListener);

    }

    /**
     * Hands the trimmed phone number back to the caller under PHONE_NUM with RESULT_OK, then
     * closes.
     */
    private void resultPhoneNum() {
        Intent intent = new Intent();
        intent.putExtra(PHONE_NUM, mPhoneNum.getEditableText().toString()
                .trim());
        Log.e("RegisterReset", mPhoneNum.getEditableText().toString().trim());
        setResult(Activity.RESULT_OK, intent);
        RegisterActivity.this.finish();

    }

    private void onRegisterClick() {
        // The dialog appears before validation. It is dismissed right away on bad input, or later
        // by the register callbacks.
        mLoading = AndTools.showProgress(this, null,
                getString(R.string.registering), false, true);
        if (checkInputOK()) {
            register();
        } else {
            AndTools.dismissDialog(mLoading);
        }
    }

    private void register() {
        Map<String, String> postParams = new HashMap<String, String>();
        // Registration sends a fixed zone value and no action parameter, unlike the reset request.
        postParams.put("zone", "86");
        postParams.put("code",
                mVerification.getEditableText().toString().trim());
        postParams.put(
                "phone",
                mPhoneNum.getEditableText().toString().trim());
        postParams.put("password", mPassword
                .getEditableText().toString().trim());

        Listener<NetWorkStatusModel> listener = new Listener<NetWorkStatusModel>() {

            @Override
            public void onResponse(NetWorkStatusModel response) {
                AndTools.dismissDialog(mLoading);
                if (response != null && response.getStatus() == 0) {
                    registerSuccess();
                    // Setting the changed flag makes the profile screen fetch again on its next
                    // resume.
                    PWApplication.getApplication().setProChanged(true);
                } else {
                    Log.e("RegisterError", "234");
                    registerFail(response == null ? "注册失败" : response.getMessage());
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.dismissDialog(mLoading);
                registerFail("没有网络,注册失败");
            }
        };

        NetworkRequest.post("https://app-api.example/account/regist/",
                postParams, NetWorkStatusModel.class, listener, errorListener);
    }

    /**
     * Saves first so both branches see the new phone and password. The broadcast goes out at once,
     * before any sign-in reply arrives.
     */
    private void registerSuccess() {
        saveUserProfile();
        Intent intent = new Intent();
        if (TextUtils.isEmpty(mTargetClassName)) {
            intent.setClass(this, HomeActivity.class);
            // The activity list is cleared after the Intent is set up but before HomeActivity
            // starts.
            PWApplication.getApplication().clearActivity();
            startActivity(intent);
        } else {
            login();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("REGISTER_SUCCESS_ACTION"));
    }

    /**
     * Signs in with the same phone and password just registered, with no verification code.
     */
    private void login() {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put(
                "phone",
                mPhoneNum.getEditableText().toString().trim());
        postParams.put("password", mPassword
                .getEditableText().toString().trim());

        Listener<NetWorkStatusModel> listener = new Listener<NetWorkStatusModel>() {

            @Override
            public void onResponse(NetWorkStatusModel response) {
                AndTools.dismissDialog(mLoading);
                if (response != null && response.getStatus() == 0) {
                    loginSuccess();
                } else {
                    loginFail(response == null ? getString(R.string.login_fail) : response.getMessage());
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.dismissDialog(mLoading);
                loginFail("登陆失败");
            }
        };

        NetworkRequest.post("https://app-api.example/account/signin/",
                postParams, NetWorkStatusModel.class, listener, errorListener);
    }

    private void loginSuccess() {
        saveUserProfile();
        Intent intent = new Intent(this, HomeActivity.class);
        // Tells HomeActivity it was reached through a login.
        intent.putExtra("login", "Yes");
        startActivity(intent);
        PWApplication.getApplication().clearActivity();
        this.finish();
    }

    private void loginFail(String message) {
        AndTools.showToast(message);
    }

    /**
     * Reuses the current profile when one exists, so its other fields are kept; otherwise a fresh
     * one is created. Only the phone and password are set.
     */
    private void saveUserProfile() {
        UserProfile userProfile = null;
        if (PWApplication.getApplication().getCurrentUserProfile() != null) {
            userProfile = PWApplication.getApplication()
                    .getCurrentUserProfile();
        } else {
            userProfile = new UserProfile();
        }
        userProfile.setPhone(mPhoneNum.getEditableText().toString()
                .trim());
        userProfile
                .setPassword(mPassword.getEditableText().toString().trim());
        PWApplication.getApplication().saveUserProfile(userProfile);
    }

    private void registerFail(String message) {
        AndTools.showToast(message);
    }

    /**
     * Checks, in order, for an empty phone, a phone that fails phoneCheck and an empty password.
     * The first failure shows its toast and returns false.
     */
    private boolean checkInputOK() {
        boolean flag = false;
        String phone = mPhoneNum.getEditableText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AndTools.showToast(getString(R.string.input_phone_num));
        } else if (!StringUtils.phoneCheck(phone)) {
            AndTools.showToast(getString(R.string.input_correct_phone_num));
        } else if (mPassword.getEditableText().toString().trim().isEmpty()) {
            AndTools.showToast(getString(R.string.input_password));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Uses the same phone checks as checkInputOK before opening the dialog centred over the
     * content view.
     */
    private void onSendVerificationClick() {
        String phone = mPhoneNum.getEditableText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AndTools.showToast(getString(R.string.input_phone_num));
        } else if (!StringUtils.phoneCheck(phone)) {
            AndTools.showToast(getString(R.string.input_correct_phone_num));
        } else {
            SecurityCodeDialog dialog = new SecurityCodeDialog(this, mPhoneNum
                    .getText().toString().trim());
            // Registers this activity's SecurityCodeInterface, whose afterSendVerification starts
            // the countdown.
            dialog.setListener(this);
            dialog.showAtLocation((View) findViewById(android.R.id.content),
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A link span drawn in red and underlined in place of the default link style; taps go to the
     * wrapped listener when it is not null.
     */
    class Clickable extends ClickableSpan {
        private final OnClickListener mListener;

        public Clickable(OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.RED);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {

                mListener.onClick(widget);

            }
        }

    }

    /**
     * The button stays disabled until the timer's onFinish. The label is set to 60 at once, so it
     * changes without waiting for the first tick.
     */
    @Override
    public void afterSendVerification() {
        mSendVerification.setEnabled(false);
        mCountDownTimer.start();
        updateSendVerificationText(RE_SEND_VERIFICATION_TIME);
    }

    /**
     * re_send_verification takes the remaining seconds as its format argument.
     */
    private void updateSendVerificationText(int seconds) {
        mSendVerification.setText(getString(R.string.re_send_verification,
                seconds));
    }
}
