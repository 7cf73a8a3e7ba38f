/*
 * Shows the account's phone, birthday, region and whether the weibo, qq and weixin uids are bound,
 * all taken from launch extras, and routes edits: the phone row starts RegisterActivity in reset
 * mode, the birthday row starts DatePickerActivity and the profile row opens ProfileActivity.
 * onActivityResult writes a returned phone or birthday back into the screen.
 */
package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseLoginCheckActivity;
import com.android.pwel.pwel.util.AndTools;

/**
 * 账号管理: 手机号(经注册页的更换手机号模式修改)、出生日期(经日期选择页修改)、地区、
 * 第三方账号的绑定状态, 以及个人资料的编辑
 */
public class AccountManagementActivity extends BaseLoginCheckActivity {

    private static final String WEIBO_KEY = "weibo_uid", QQ_KEY = "qq_uid", WEIXIN_KEY = "weixin_uid",
            PHONE_KEY = "phone", BIRTHDAY_KEY = "birthday", ADDRESS_KEY = "address";
    /**
     * Distinct request codes let onActivityResult tell which screen answered.
     */
    private static final int REQUEST_CHANGE_BIRTHDAY = 10023;
    private static final int REQUEST_RESET_PHONE = 10025;

    private TextView mPhone;
    private TextView mBirthday;
    /**
     * Raw birthday value kept so the date picker gets the current date and a cancelled pick keeps
     * it; AndTools.getStrTime turns it into the shown text.
     */
    private double mBirthdayNum;

    public static void launch(Activity activity, String weiboUid, String qqUid, String weixinUid, String phone,
                              double birthday, String address) {
        Intent intent = new Intent(activity, AccountManagementActivity.class);
        intent.putExtra(WEIBO_KEY, weiboUid);
        intent.putExtra(QQ_KEY, qqUid);
        intent.putExtra(WEIXIN_KEY, weixinUid);
        intent.putExtra(PHONE_KEY, phone);
        intent.putExtra(BIRTHDAY_KEY, birthday);
        intent.putExtra(ADDRESS_KEY, address);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management_layout);
        setActionBarTitle(getString(R.string.account_management));
        Intent intent = getIntent();
        mPhone = (TextView) findViewById(R.id.phone);
        mPhone.setText(intent.getStringExtra(PHONE_KEY));
        // Defaults to 0 when the extra is missing.
        mBirthdayNum = intent.getDoubleExtra(BIRTHDAY_KEY, 0);
        mBirthday = (TextView) findViewById(R.id.birthday);
        mBirthday.setText(AndTools.getStrTime(mBirthdayNum));
        ((TextView) findViewById(R.id.address)).setText(intent.getStringExtra(ADDRESS_KEY));
        // An empty or null uid shows as unbound.
        showBound(R.id.weibo, intent.getStringExtra(WEIBO_KEY));
        showBound(R.id.qq, intent.getStringExtra(QQ_KEY));
        showBound(R.id.weixin, intent.getStringExtra(WEIXIN_KEY));
        findViewById(R.id.phone_layout).setOnClickListener(this);
        findViewById(R.id.birthday_layout).setOnClickListener(this);
        findViewById(R.id.profile_layout).setOnClickListener(this);
    }

    /** 第三方账号只显示是否绑定 */
    private void showBound(int id, String uid) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(uid) ? R.string.unbound : R.string.bound);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.phone_layout:
            // 注册页的更换手机号模式以setResult返回新手机号, 所以要用startActivityForResult启动
            Intent intent = new Intent(this, RegisterActivity.class);
            // Tells RegisterActivity which class started it, with RESET picking its phone-change
            // mode.
            intent.putExtra(RegisterActivity.TARGET_CLASS_KEY, getClass().getName());
            intent.putExtra(RegisterActivity.POSITION_KEY, RegisterActivity.RESET);
            startActivityForResult(intent, REQUEST_RESET_PHONE);
            break;
        case R.id.birthday_layout:
            // The picker receives the current birthday as formatted text and answers under
            // REQUEST_CHANGE_BIRTHDAY.
            DatePickerActivity.launchForResult(this, REQUEST_CHANGE_BIRTHDAY, AndTools.getStrTime(mBirthdayNum));
            break;
        case R.id.profile_layout:
            startActivity(new Intent(this, ProfileActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less result changes nothing on screen.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_RESET_PHONE) {
            mPhone.setText(data.getStringExtra(RegisterActivity.PHONE_NUM));
            // Only a phone change sets the application's profile-changed flag; a birthday change
            // only updates this screen.
            PWApplication.getApplication().setProChanged(true);
        } else if (requestCode == REQUEST_CHANGE_BIRTHDAY) {
            // Keeps the old value if the picker sent no TIME_KEY, while the shown text always
            // comes from DATE_KEY.
            mBirthdayNum = data.getDoubleExtra(DatePickerActivity.TIME_KEY, mBirthdayNum);
            mBirthday.setText(data.getStringExtra(DatePickerActivity.DATE_KEY));
        }
    }
}
