package com.android.pwel.pwel.model;

import java.util.List;

/**
 * One ingredient of a user-defined food (userdefFoodActivity). Read from the server with its
 * unit_list, and sent back by Gson as an item of the shicai_list parameter.
 */
public class ShicaiEntity {
    private String name;
    private float count;
    private String unit_name;
    private List<FoodInfoUnitListModel> unit_list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public List<FoodInfoUnitListModel> getUnit_list() {
        return unit_list;
    }
}
