/*
 * Same wrapper shape as FoodEffectEntity, but for FoodElementModel groups, with a list getter and
 * setter.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;
import java.util.List;

public class FoodElementEntity implements Serializable {
    private List<FoodElementModel> list;

    public List<FoodElementModel> getList() {
        return list;
    }

    public void setList(List<FoodElementModel> list) {
        this.list = list;
    }
}
