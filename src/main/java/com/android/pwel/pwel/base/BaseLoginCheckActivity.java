/*
 * Activity base that, when no user profile is stored, opens the login page with this page's class
 * name as the target and closes itself.
 */
package com.android.pwel.pwel.base;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.profile.LoginActivity;

/**
 * 需要登录的页面的基类: 没有登录时转到登录页并关闭本页
 */
public class BaseLoginCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PWApplication.getApplication().isLogin()) {
            LoginActivity.launch(this, getTargetClass());
            // finish() only schedules the close, so a subclass's onCreate keeps running after
            // super returns, even when the user is not logged in.
            finish();
        }
    }

    /** 登录后要回到的页面, 交给登录页 */
    protected String getTargetClass() {
        return getClass().getName();
    }
}
