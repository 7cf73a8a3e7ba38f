/*
 * Lists nutrient elements as single text rows: each row shows the model's getElements text,
 * written over the toString text the base class sets first.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.widget.TextView;

import com.android.pwel.pwel.model.CheckElementModel;

import java.util.List;

/**
 * 营养适配器
 */
public class ElementAdapter extends TextListAdapter<CheckElementModel> {

    public ElementAdapter(List<CheckElementModel> items, Context context) {
        super(items, context);
    }

    @Override
    protected void bindText(CheckElementModel element, TextView textView) {
        super.bindText(element, textView);
        textView.setText(element.getElements());
    }
}
