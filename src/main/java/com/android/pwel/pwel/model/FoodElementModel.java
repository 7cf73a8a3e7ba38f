/*
 * Serializable group of CheckElementModel entries plus an integer type that setType writes but
 * this class never reads.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;
import java.util.List;

public class FoodElementModel implements Serializable {
    private int type;
    private List<CheckElementModel> list;

    public void setType(int type) {
        this.type = type;
    }

    public List<CheckElementModel> getList() {
        return list;
    }

    public void setList(List<CheckElementModel> list) {
        this.list = list;
    }
}
