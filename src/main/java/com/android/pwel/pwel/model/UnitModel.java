/*
 * Pairs a status code with the unit choices as FoodInfoUnitListModel items, the same type
 * ShicaiEntity keeps.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of diyFood action=get_shicai_unit (userdefFoodActivity).
 */
public class UnitModel {
    private int status;
    private List<FoodInfoUnitListModel> unit_list;

    public int getStatus() {
        return status;
    }

    public List<FoodInfoUnitListModel> getUnit_list() {
        return unit_list;
    }
}
