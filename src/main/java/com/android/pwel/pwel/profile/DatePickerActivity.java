/*
 * Picks a date in one of two modes chosen by the request code. Birthday mode (10023) keeps the
 * pick at today or earlier. The other mode keeps the pick at tomorrow or later and offers a
 * calculator screen whose result replaces the picked date. The starting date comes from a
 * date-string extra, or defaults to today's day nine months ahead. On save, the picker's time in
 * seconds is posted to the profile endpoint, stored in the local profile and returned to the
 * caller both as a formatted string and as seconds, and then the screen finishes.
 */
package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.AllResultModel;
import com.android.pwel.pwel.model.ProfileEntity;
import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** 日期选择页面（出生日期 / 预产期）
 */
public class DatePickerActivity extends BaseActivity {

    /**
     * Date-string extra, read by position: characters 0–4 are the year, 5–7 the one-based month
     * and 8 onward the day, so those spans must be digits or parseInt throws.
     */
    private String time;

    /**
     * 返回 key
     */
    public final static String DATE_KEY="date";
    public final static String TIME_KEY="time";

    /**
     * 首次获取 展示数据key
     */
    public static final String DATAPICKER_TIME_KEY="datapicker_time_key";
     DatePicker datePicker;
    private ImageButton quit_above;
    private TextView save;
    private TextView mTitleTv;
    /**
     * 修改生日requesrCode
     */
    private static final  int REQUEST_CHANGE_BIRTHDAY=10023;
    /**
     * Request code for the calculator screen; its result is handled in onActivityResult.
     */
    private static final int REQUEST_CALCULATOR=10024;
    private  int mRequestCodeNum;
    private TextView mCalculatorTv;
    public static final String CHANGE_BIRTHDAY_KEY="change_birthday_key";

    /**
     *
     * @param context 界面启动
     * @param requestCode
     * @param time
     */
    public static void launchForResult(Activity context,int requestCode,String time) {
        // requestCode is also the mode extra. 10023 opens birthday mode, and
        // any other value opens the due-date mode with the calculator shown.
        Intent intent = new Intent();
        intent.setClass(context, DatePickerActivity.class);
        intent.putExtra(DATAPICKER_TIME_KEY, time);
        intent.putExtra(CHANGE_BIRTHDAY_KEY, requestCode);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are set up because mRequestCodeNum decides the calculator
        // visibility and the title below.
        initIntentValue();
        setContentView(R.layout.datepicker_layout);
        datePicker = (DatePicker) findViewById(R.id.date);
        save = (TextView) findViewById(R.id.save);
        mTitleTv= (TextView) findViewById(R.id.textView9);
        mCalculatorTv= (TextView) findViewById(R.id.production_calculator_tv);
        //如果是设置生日 无 预产期计算
        if(mRequestCodeNum==REQUEST_CHANGE_BIRTHDAY){
            mCalculatorTv.setVisibility(View.GONE);
        }
        // The listener is attached even in birthday mode, where the view is gone and cannot be
        // tapped.
        mCalculatorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把值 传到 下个页面 默认展示
                String strTime= AndTools.getStrTime((datePicker.getCalendarView().getDate()*1.0)/1000);
                //跳转到计算器
                CalculatorActivity.launch(DatePickerActivity.this, REQUEST_CALCULATOR, strTime);
            }
        });
        if(mRequestCodeNum==REQUEST_CHANGE_BIRTHDAY){
            mTitleTv.setText(R.string.setting_birthday_title);
        }else {
            mTitleTv.setText(R.string.setting_production_title);
        }
        quit_above= (ImageButton) findViewById(R.id.quit_above);
        quit_above.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        save.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Shifts the default nine months ahead with year rollover: month index 5 (June) gives 14,
        // so the year goes up by one and the index becomes 2 (March); index 2 gives 11 (December)
        // with no rollover. The day stays today's day.
        int initMonth=month+9;
        if(initMonth>11){
            year=year+1;
            initMonth=initMonth-12;
        }
        int parsedYear = 0;
        int parsedMonth = 0;
        int parsedDay = 0;
        if(!TextUtils.isEmpty(time)){
            parsedYear = Integer.parseInt(time.substring(0, 4));
            parsedMonth = Integer.parseInt(time.substring(5, 7));
            parsedDay = Integer.parseInt(time.substring(8));
        }
        // A parsed year replaces the whole default, with the parsed month and day and the
        // nine-month offset dropped. A zero year keeps the shifted month and takes the possibly
        // rolled-over year and today's day.
        if(parsedYear != 0){
            initMonth=parsedMonth-1;
        }else{
            parsedYear = year;
            parsedDay = day;
        }
        datePicker.init(parsedYear, initMonth, parsedDay, new DatePicker.OnDateChangedListener() {//initialDay--初始化显示的时间
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Birthday mode accepts only days whose midnight is before now, so today passes.
                // The other mode needs midnight after now, so its earliest accepted day is
                // tomorrow. A rejected pick is reset to the earliest (or latest) accepted day.
                if(mRequestCodeNum==REQUEST_CHANGE_BIRTHDAY){
                    if(!isDateBefore(view)){
                        Calendar resetDay = Calendar.getInstance();
                            view.init(resetDay.get(Calendar.YEAR), resetDay.get(Calendar.MONTH), resetDay.get(Calendar.DATE), this);
                    }
                }else{
                    if(!isDateAfter(view)){
                        Calendar resetDay = Calendar.getInstance();
                        resetDay.add(Calendar.DATE, 1);
                            view.init(resetDay.get(Calendar.YEAR), resetDay.get(Calendar.MONTH), resetDay.get(Calendar.DATE), this);
                    }
                }
            }
            // Calendar.set changes only year to second, so the millisecond field of the current
            // time is kept when midnight of the picked day is compared with now.
            private boolean isDateAfter(DatePicker view)
            {
                Calendar calendar = Calendar.getInstance();
                Calendar date = Calendar.getInstance();
                date.set(view.getYear(), view.getMonth(),
                        view.getDayOfMonth(), 0, 0, 0);
                return date.after(calendar);
            }
            private boolean isDateBefore(DatePicker view)
            {
                Calendar calendar = Calendar.getInstance();
                Calendar date = Calendar.getInstance();
                date.set(view.getYear(), view.getMonth(),
                        view.getDayOfMonth(), 0, 0, 0);
                return date.before(calendar);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled calculator leaves the picker unchanged.
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CALCULATOR:
                    //取到值给datepicker 设置下
                    String strTime=data.getStringExtra("result_value_key");
                    // A null or empty result is ignored; any other string must follow the
                    // positional format that setDatePicker parses.
                    if(strTime!=null&&strTime.length()>0) {
                        setDatePicker(strTime);
                    }
                    break;
            }
        }
    }

    /**
     * 为datepicker 更新数据
     * @param strTime
     */
    private void setDatePicker(String strTime) {

        int year = Integer.parseInt(strTime.substring(0, 4));
        int month = Integer.parseInt(strTime.substring(5, 7));
        int day = Integer.parseInt(strTime.substring(8));
        // The DatePicker month is zero-based, so the one-based month from the string is reduced by
        // one, for example "2024-03-05" gives month index 2.
        datePicker .updateDate(year,month-1,day);
    }

    /**
     * 初始化 intent传过来的值
     */
    private void initIntentValue() {
        this.time=getIntent().getStringExtra(DATAPICKER_TIME_KEY);
        this.mRequestCodeNum=getIntent().getIntExtra(CHANGE_BIRTHDAY_KEY, 0);

    }

    @Override
    public void onClick(View v) {
        PWApplication.getApplication().setProChanged(true);
        // getDate returns milliseconds, so 1,500,000,000,000 ms becomes 1.5E9 seconds as a double;
        // this same value is uploaded, stored and returned.
        double date=(datePicker.getCalendarView().getDate()*1.0)/1000;
        UserProfile userProfile;
        // Without a current profile a new empty one is created, so the save below always has an
        // object.
        if(PWApplication.getApplication().getCurrentUserProfile()==null){
            userProfile=new UserProfile();
        }else{
            userProfile=PWApplication.getApplication().getCurrentUserProfile();
        }
        if(mRequestCodeNum==REQUEST_CHANGE_BIRTHDAY){
            // The server request is not awaited. Its callbacks are empty, so the local profile is
            // saved and the screen closes whatever the reply. The birthday is not the due date.
            setBirthday(date);
        }else {
            // The due date is written to the local profile and also posted; in birthday mode the
            // profile is saved without a date change.
            userProfile.setPre_production(date);
            uploadPreProduction(date);
        }
        PWApplication.getApplication().saveUserProfile(userProfile);
        String strTime= AndTools.getStrTime(date);
        if(TextUtils.isEmpty(strTime)){
            // The caller gets no date when getStrTime returns empty.
            setResult(RESULT_CANCELED);
        }else{
            Intent intent=new Intent();
            intent.putExtra(DATE_KEY, strTime);
            // TIME_KEY carries the raw seconds value, and DATE_KEY carries its formatted string.
            intent.putExtra(TIME_KEY,date);
            setResult(RESULT_OK,intent);
        }
        finish();
    }


    /**
     * Concatenating a double uses Double.toString, so 1.5E9 seconds is sent as the text "1.5E9";
     * the reply is not read.
     */
    public void uploadPreProduction(double date) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "set_pre_production");
        map.put("pre_production", date+"");
        NetworkRequest.post("https://api.example/account/profile/", map, ProfileEntity.class, new Response.Listener<ProfileEntity>() {

            @Override
            public void onResponse(ProfileEntity response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    /**
     * String.valueOf on the double gives the same text as in uploadPreProduction, for example
     * "1.5E9", under the set_birthday action.
     */
    private void setBirthday(double date) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "set_birthday");
        map.put("birthday", String.valueOf(date));
        NetworkRequest.post("https://api.example/account/profile/", map, AllResultModel.class, new Response.Listener<AllResultModel>() {

            @Override
            public void onResponse(AllResultModel response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
