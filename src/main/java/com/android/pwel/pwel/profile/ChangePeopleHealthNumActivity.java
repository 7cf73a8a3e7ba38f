package com.android.pwel.pwel.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.wheel.OnWheelChangedListener;
import com.android.pwel.pwel.wheel.WheelView;
import com.android.pwel.pwel.wheel.adapters.NumericWheelAdapter;

/**
 * 修改 腹围体重
 */
public class ChangePeopleHealthNumActivity extends Activity implements View.OnClickListener,OnWheelChangedListener {


    /**
     * 传递 resultcode key
     */
    public static final String RESULT_CODE_KEY="result_code_key";
    private int mResultCodeNum;
    private int mIntegerMax;
    private TextView mTitleTv;

    /**
     * 加载 展示WheelView
     */
    private WheelView mIntegerWv;
    private WheelView mDecimalsWv;
    private NumericWheelAdapter mIntegerAdapter;
    private NumericWheelAdapter mDecimalAdapter;
    private TextView mGetResultTv;
    private int mIntegerMin;
    private int mDecimalMin=0;
    private double mDecimalNum;
    private double mIntegerNum;
    public static final String RESULT_WEIGHT="result_weight";
    public static final String RESULT_FUWEI="result_weight";
    private double mResultNum;
    private String mWeightDefaultValue;
    /**
     * 腹围默认展示数据
     */
    private String mFuweiDefaultValue;
    private int mResultDefaulValue;

    /**
     * 跳转 并需要更数据 传进来 类型
     * @param context
     * @param codeType
     */
    public static void launchForResult(Activity context,int codeType) {
        // codeType is both the extra and the request code, so the caller's onActivityResult sees
        // the same 10032 or 10033 it passed in.
        Intent intent = new Intent();
        intent.setClass(context, ChangePeopleHealthNumActivity.class);
        intent.putExtra(RESULT_CODE_KEY, codeType);
        context.startActivityForResult(intent,codeType);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_people_health_layout);
        initIntentValue();
        initTitle();
        initView();

    }

    private void initIntentValue() {
        mResultCodeNum=getIntent().getIntExtra(RESULT_CODE_KEY, 0);
    }

    private void initTitle() {
        mTitleTv= (TextView) findViewById(R.id.modify_password);
        // 10032 selects weight with whole values 40–150, and 10033 selects waist with 50–120. Any
        // other code leaves both bounds at 0, giving a wheel with the single item 0.
        if(mResultCodeNum==PeoPleHeathActivity.REQUST_WEIGHT){
            mTitleTv.setText(R.string.change_weight_title);
            //数据配置 --体重
            mIntegerMin=40;
            mIntegerMax=150;
        }else if(mResultCodeNum==PeoPleHeathActivity.REQUST_FUWEI){
            mTitleTv.setText(R.string.change_height_title);
            //数据配置--腹围
            mIntegerMin=50;
            mIntegerMax=120;
        }
        //默认满足 逻辑控制  配置显示样式
        mIntegerNum=mIntegerMin;
        mDecimalNum= mDecimalMin;
    }

    private void initView() {
        mIntegerWv= (WheelView) findViewById(R.id.integer);
        mDecimalsWv= (WheelView) findViewById(R.id.decimals);
        mGetResultTv= (TextView) findViewById(R.id.btn_confirm);
        mIntegerWv.addChangingListener(this);
        mDecimalsWv.addChangingListener(this);
        mGetResultTv.setOnClickListener(this);
        //设置adapter
        mIntegerAdapter=new NumericWheelAdapter(this, mIntegerMin, mIntegerMax);
        // The second wheel holds tenths, 0–9.
        mDecimalAdapter=new NumericWheelAdapter(this, mDecimalMin, 9);
        mIntegerWv.setViewAdapter(mIntegerAdapter);
        mIntegerWv.setVisibleItems(7); // Number of items
        mDecimalsWv.setViewAdapter(mDecimalAdapter);
        mDecimalsWv.setVisibleItems(7); // Number of items
        //设置 默认展示的 逻辑  判断什么数据
        if(mResultCodeNum==PeoPleHeathActivity.REQUST_WEIGHT){
            mWeightDefaultValue = PWApplication.getApplication().getTizhongDefaultValue();
           if(!TextUtils.isEmpty(mWeightDefaultValue))  {//判断是否为空
                initWeightDefaultValue();//判断逻辑 得出需要设置的默认值
            }else{
               // Index 30 on the 40–150 wheel is 70.
               mIntegerWv.setCurrentItem(30);
           }
        }else if(mResultCodeNum==PeoPleHeathActivity.REQUST_FUWEI){
             mFuweiDefaultValue = PWApplication.getApplication().getFuweiDefaultValue();
            if(!TextUtils.isEmpty(mFuweiDefaultValue)){
                initFuweiDefaultValue();//判断逻辑 得出需要设置的默认值
            }else{
                // Index 20 on the 50–120 wheel is 70.
                mIntegerWv.setCurrentItem(20);
            }

        }
    }

    private void initFuweiDefaultValue() {

        // The stored default must match an item's text exactly. With no match, the wheel keeps its
        // current position.
        for(int i=0;i<mIntegerAdapter.getItemsCount();i++){
            if(mFuweiDefaultValue.equals(mIntegerAdapter.getItemText(i))){
                mIntegerWv.setCurrentItem(i);
            }
        }
    }

    /** 获取到 体重默认数据 然后判断 循环条件 拿到默认值 索引
     *  然后按照索引值 给它设置显示值
     *
     */
    private void initWeightDefaultValue() {

        // Same exact-text rule as for waist: no match leaves the wheel where it is.
        for(int i=0;i<mIntegerAdapter.getItemsCount();i++){
            if(mWeightDefaultValue.equals(mIntegerAdapter.getItemText(i))){
                mIntegerWv.setCurrentItem(i);
            }
        }

    }

    /**
     *
     * @param wheel  the wheel view whose state has changed
     * @param oldValue   the old value of current item
     * @param newValue  the new value of current item
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel==mIntegerWv){
            //默认数值
            mIntegerNum=mIntegerMin+newValue;
            mResultDefaulValue=mIntegerMin+newValue;
        }else if(wheel==mDecimalsWv){
            //小数数值 默认0
            mDecimalNum =mDecimalMin+newValue;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_confirm:
                //确定结果返回！！
                onBackResult();//返回结果
                // finish() in onBackResult only schedules the close, so this save still runs after
                // the result is set.
                saveDefaultValue();//存储数据
                break;
        }

    }

    /**
     * 保存默认值
     */
    private void saveDefaultValue() {

        if(mResultCodeNum==PeoPleHeathActivity.REQUST_WEIGHT){
            //体重
            saveWeightDefaultValue();
        }else if(mResultCodeNum==PeoPleHeathActivity.REQUST_FUWEI){
            //腹围
            saveFuweiDefaultValue();
        }

    }

    /**
     * 将整数滚轮的值 转为String后 保存
     */
    private void saveFuweiDefaultValue() {

        // Only the whole part becomes the next default, and tenths are dropped.
        PWApplication.getApplication().saveFuweiDefaultValue(String.valueOf((int) mIntegerNum));
    }

    /**
     * 将整数滚轮的值 转成String 再保存
     */
    private void saveWeightDefaultValue() {
        PWApplication.getApplication().saveTizhongDefaultValue(String.valueOf((int) mIntegerNum));
    }

    /**
     * 返回结果
     *
     * */
    private void onBackResult(){
        // e.g. integer 70 and decimal 5 give 70 + 5/10 = 70.5. The division is done on a double,
        // so the tenth is kept.
        mResultNum=mIntegerNum+ mDecimalNum/10;
        Intent intent=new Intent();
        if(mResultCodeNum==PeoPleHeathActivity.REQUST_WEIGHT){
            intent.putExtra(RESULT_WEIGHT,mResultNum);
        }else if(mResultCodeNum==PeoPleHeathActivity.REQUST_FUWEI){
            intent.putExtra(RESULT_WEIGHT,mResultNum);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
