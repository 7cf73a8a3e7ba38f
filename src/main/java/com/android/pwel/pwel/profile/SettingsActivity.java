/*
 * Runs the settings screen, where one shared click listener, chosen by view id, handles back,
 * logout, the update check, store rating, feedback and the notification checkbox. onCreate reads
 * the intent extra, binds the views and listeners, opens the search-record DAO and registers a
 * download-complete receiver that onDestroy unregisters. Only a logged-in user sees the
 * notification row. For that user the current reminder flag is fetched into the checkbox, and each
 * checkbox tap posts the new value back. Every checkbox state change is also copied into the
 * application's setCheckedAlert flag.
 */
package com.android.pwel.pwel.profile;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.FeedBackActivity;
import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.AllResultModel;
import com.android.pwel.pwel.model.NotificationModel;
import com.android.pwel.pwel.search.SearchRecordDao;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.util.UpDate;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.g.a.h;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {

    private RelativeLayout yijianfankui, upDate, supporLayout;
    private ImageButton quit_above;
    private SearchRecordDao mDBHelper;
    private String mTargetClassName;
    private CheckBox mCheckBox;
    private RelativeLayout mNotificationLayout;
    private UpDate.DownloadCompleteReceiver mReceiver;

    private static final String TARGET_CLASS_KEY = "target_class_key";

    /**
     * Callers name a target class; it is stored under TARGET_CLASS_KEY and read back into
     * mTargetClassName by initIntentValue.
     */
    public static void launch(Context context, String targetClassName) {
        Intent intent = new Intent();
        intent.setClass(context, SettingsActivity.class);
        intent.putExtra(TARGET_CLASS_KEY, targetClassName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_layout);
        initIntentValue();
        // initView must come before initEvents and the login branch, because both use the views it
        // looks up.
        initView();
        initEvents();
        initDBHelper();
        registerReceiver();
        // The checkbox gets its listeners and the server value only when the user is logged in;
        // otherwise the whole row is hidden and the checkbox is left unwired.
        if (PWApplication.getApplication().isLogin()) {
            mNotificationLayout.setVisibility(View.VISIBLE);
            checkBoxEvents();
            getData();
        } else {
            mNotificationLayout.setVisibility(View.GONE);
        }
    }

    private void getData() {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "get_allow_pregnancy_reminder");
        NetworkRequest.post("http://api.example/update/", params,
                NotificationModel.class, new Response.Listener<NotificationModel>() {
                    @Override
                    public void onResponse(NotificationModel model) {
                        // A non-zero status leaves the checkbox at its layout default. A value of
                        // 1 checks it and any other value unchecks it. When setChecked changes the
                        // state it fires the change listener, so the application flag follows. It
                        // does not fire the click listener, so loading the value does not post it
                        // back.
                        if (model.getStatus() == 0) {
                            if(model.getAllow_pregnancy_reminder() == 1){
                                mCheckBox.setChecked(true);
                            } else{
                                mCheckBox.setChecked(false);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    private void initEvents() {
        upDate.setOnClickListener(listener);
        yijianfankui.setOnClickListener(listener);
        quit_above.setOnClickListener(listener);
        supporLayout.setOnClickListener(listener);
        // The logout view is looked up here rather than in initView, and it shares the same
        // listener.
        TextView logout = (TextView) findViewById(R.id.quit);
        logout.setOnClickListener(listener);
    }

    private void checkBoxEvents() {
        // The work is split between two listeners. The click listener runs only on a user tap and
        // posts to the server. The change listener runs on every state change and mirrors the
        // state into the application.
        mCheckBox.setOnClickListener(listener);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    PWApplication.getApplication().setCheckedAlert(true);
                } else {
                    PWApplication.getApplication().setCheckedAlert(false);
                }
            }
        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.checkbox:
                    // By the time onClick runs, the tap has already toggled the checkbox, so
                    // isChecked is the new state: checked posts 1 and unchecked posts 0.
                    if (mCheckBox.isChecked()) {
                        setAlert(1);
                    }else {
                        setAlert(0);
                        mCheckBox.setChecked(false);
                    }
                    break;
                case R.id.quit_above:
                    onBackPressed();
                    break;
                // Logout opens HomeActivity, clears the stored user profile and the tracked
                // activities, and then finishes this screen.
                case R.id.quit:
                    Intent intent = new Intent();
                    intent.setClass(SettingsActivity.this, HomeActivity.class);
                    startActivity(intent);
                    PWApplication.getApplication().clearUserProfile();
                    PWApplication.getApplication().clearActivity();
                    h.a(SettingsActivity.this);
                    finish();
                    break;
                case R.id.update:
                    UpDate.getUpDateOnclick(SettingsActivity.this);
                    break;
                case R.id.support_layout:
                    try {
                        // Opens this app's own store page by package name. A device with no
                        // handler for market links throws ActivityNotFoundException and gets a
                        // toast instead.
                        String url = "market://details?id=" + getPackageName();
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(url));
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException anf) {
                        AndTools.showToast(R.string.no_markrt);
                    }
                    break;
                case R.id.yijianfankui:
                    Intent feedbackIntent = new Intent(SettingsActivity.this, FeedBackActivity.class);
                    startActivity(feedbackIntent);
                    break;
            }
        }
    };

    private void initView() {
        yijianfankui = (RelativeLayout) findViewById(R.id.yijianfankui);
        quit_above = (ImageButton) findViewById(R.id.quit_above);
        upDate = (RelativeLayout) findViewById(R.id.update);
        supporLayout = (RelativeLayout) findViewById(R.id.support_layout);
        mNotificationLayout = (RelativeLayout) findViewById(R.id.notification);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
    }

    private void initIntentValue() {
        Intent intent = getIntent();
        mTargetClassName = intent.getStringExtra(TARGET_CLASS_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initDBHelper() {
        // The DAO is built on the application context and opened once, when the screen is created.
        mDBHelper = new SearchRecordDao(getApplicationContext());
        mDBHelper.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver();
    }

    /**
     * Sends allow as the string 1 or 0. On status 0 the toast text is chosen from the value that
     * was sent, not from the reply, and any non-zero status shows a fixed literal text.
     */
    private void setAlert(final int allow) {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "set_allow_pregnancy_reminder");
        params.put("allow_pregnancy_reminder", allow + "");
        NetworkRequest.post("http://api.example/update/", params,
                AllResultModel.class, new Response.Listener<AllResultModel>() {
                    @Override
                    public void onResponse(AllResultModel model) {
                        if (model.getStatus() == 0) {
                            if (allow == 0){
                                AndTools.showToast(R.string.cancel_notification);
                            } else{
                                AndTools.showToast(R.string.allow_notification);
                            }
                        } else {
                            AndTools.showToast("失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    private void unregisterReceiver(){
        // Guards against a receiver that was never created.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
    private void registerReceiver(){
        mReceiver = new UpDate.DownloadCompleteReceiver(1);
        // The receiver listens for DownloadManager completion broadcasts for as long as this
        // activity lives, from onCreate to onDestroy.
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mReceiver, intentFilter);
    }
}
