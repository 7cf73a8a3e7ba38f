/*
 * Shows a nickname field and, when the right-hand Done text is tapped, returns the trimmed
 * nickname to the caller under NICK_NAME with RESULT_OK. The caller has to start it with
 * launchForResult, because the value only comes back through onActivityResult.
 */
package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.util.AndTools;

/**
 * 修改昵称: 以"nick_name"返回输入的昵称
 */
public class ChangeNickActivity extends BaseActivity {

    public static final String NICK_NAME = "nick_name";

    private EditText mNick;

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChangeNickActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_layout);
        setActionBarTitle(getString(R.string.change_nick));
        setRightText(R.string.done);
        setRightTextOnclickListener(this);
        mNick = (EditText) findViewById(R.id.nick);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right_text) {
            // Whitespace-only input trims to empty and is refused with a prompt, which leaves the
            // page open; nothing is returned until a non-empty name is given.
            String nick = mNick.getEditableText().toString().trim();
            if (nick.isEmpty()) {
                AndTools.showToast(R.string.input_nick);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(NICK_NAME, nick));
            finish();
        }
    }
}
