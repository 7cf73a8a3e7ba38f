/*
 * Serializable wrapper around a list of FoodEffectModel groups, with a setter so the list can be
 * assigned in code.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;
import java.util.List;

public class FoodEffectEntity implements Serializable {
    private List<FoodEffectModel> list;

    public List<FoodEffectModel> getList() {
        return list;
    }

    public void setList(List<FoodEffectModel> list) {
        this.list = list;
    }
}
