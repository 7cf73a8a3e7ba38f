/*
 * Shows the user agreement layout under its title; launch simply starts the page from another
 * activity with no extras.
 */
package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;

/**
 * 用户协议
 */
public class UserProActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, UserProActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pro_layout);
        setActionBarTitle(getString(R.string.user_agreement));
    }
}
