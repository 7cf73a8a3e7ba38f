/*
 * Detail screen for one reason. launch packs the reason object and the food name into the intent
 * under private keys, and onCreate reads both back before filling the views.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.EatReasonModel;

/**
 * 食物详情里一条能不能吃的理由: 标题是食物名, 正文是理由
 */
public class FoodReasonActivity extends BaseActivity {

    private static final String REASON_KEY = "reason_key";
    private static final String FOOD_KEY = "food_key";

    /**
     * EatReasonModel is Serializable, so putExtra stores it as a Serializable and onCreate casts
     * it back from getSerializableExtra under the same key.
     */
    public static void launch(Context context, EatReasonModel reason, String food) {
        Intent intent = new Intent();
        intent.setClass(context, FoodReasonActivity.class);
        intent.putExtra(REASON_KEY, reason);
        intent.putExtra(FOOD_KEY, food);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_reason_layout);
        setActionBarTitle(getIntent().getStringExtra(FOOD_KEY));
        EatReasonModel reason = (EatReasonModel) getIntent().getSerializableExtra(REASON_KEY);
        ((TextView) findViewById(R.id.reason_text)).setText(reason.getSituation());
    }
}
