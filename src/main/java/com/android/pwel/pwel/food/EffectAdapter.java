/*
 * Lists food effects as single text rows: each row shows the model's getGongxiao text, written
 * over the toString text the base class sets first.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.widget.TextView;

import com.android.pwel.pwel.model.CheckEffectModel;

import java.util.List;

/**
 * 针对效用设计的适配器(食物作用)
 */
public class EffectAdapter extends TextListAdapter<CheckEffectModel> {

    public EffectAdapter(List<CheckEffectModel> items, Context context) {
        super(items, context);
    }

    @Override
    protected void bindText(CheckEffectModel effect, TextView textView) {
        super.bindText(effect,textView);
        textView.setText(effect.getGongxiao());
    }
}
