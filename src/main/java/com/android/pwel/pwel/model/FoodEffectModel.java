/*
 * Serializable group of CheckEffectModel entries tagged by an integer type. The type can be set
 * but has no getter in this class.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;
import java.util.List;

public class FoodEffectModel implements Serializable {
    private int type;
    private List<CheckEffectModel> list;

    public void setType(int type) {
        this.type = type;
    }

    public List<CheckEffectModel> getList() {
        return list;
    }

    public void setList(List<CheckEffectModel> list) {
        this.list = list;
    }
}
