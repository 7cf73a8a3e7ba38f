/*
 * Lets the user pick the first day of the last period and returns the due date to the caller
 * through setResult. The picker starts 280 days before the due date passed to launch, or 280 days
 * before today when none is given. onClick adds the same 280 days back to whatever is picked, so
 * confirming without changes returns the date that came in.
 */
package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.util.AndTools;

import java.util.Calendar;

/**
 * 预产期计算器: 输入末次月经的第一天, 预产期为其后280天, 以"result_value_key"返回(yyyy-MM-dd)
 */
public class CalculatorActivity extends BaseActivity {

    public static final String TIME_KEY = "calculator_time_key";
    public static final String RESULT_VALUE_KEY = "result_value_key";
    public static final int PREGNANCY_DAYS = 280;

    private DatePicker mLastPeriod;

    /** @param time 当前的预产期(yyyy-MM-dd), 末次月经日默认为其前280天 */
    public static void launch(Activity activity, int requestCode, String time) {
        Intent intent = new Intent(activity, CalculatorActivity.class);
        intent.putExtra(TIME_KEY, time);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_layout);
        setActionBarTitle(getString(R.string.production_calculator));
        mLastPeriod = (DatePicker) findViewById(R.id.date);
        Calendar day = Calendar.getInstance();
        String time = getIntent().getStringExtra(TIME_KEY);
        if (!TextUtils.isEmpty(time)) {
            // Reads fixed positions of a yyyy-MM-dd string: characters 0-3 are the year, 5-6 the
            // month, and everything from 8 on is the day. The month is lowered by one because
            // Calendar months count from 0.
            day.set(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(5, 7)) - 1,
                    Integer.parseInt(time.substring(8)));
        }
        // 280 days is 40 weeks, so stepping back from the due date gives the matching last-period
        // day shown in the picker.
        day.add(Calendar.DAY_OF_MONTH, -PREGNANCY_DAYS);
        mLastPeriod.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.calculate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.calculate) {
            Calendar due = Calendar.getInstance();
            // Hour, minute and second are fixed at noon, so the result doesn't depend on the clock
            // time when the button is pressed.
            due.set(mLastPeriod.getYear(), mLastPeriod.getMonth(), mLastPeriod.getDayOfMonth(), 12, 0, 0);
            due.add(Calendar.DAY_OF_MONTH, PREGNANCY_DAYS);
            // getStrTime takes seconds, so the milliseconds are divided by 1000.0 before they are
            // formatted as yyyy-MM-dd.
            setResult(RESULT_OK, new Intent().putExtra(RESULT_VALUE_KEY,
                    AndTools.getStrTime(due.getTimeInMillis() / 1000.0)));
            finish();
        }
    }
}
