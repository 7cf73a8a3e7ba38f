/*
 * A status code and a list of CookBookFoodModel entries, both exposed read-only.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class CookBookFoodListModel {
    private int status;
    private List<CookBookFoodModel> caipu_list;

    public int getStatus() {
        return status;
    }

    public List<CookBookFoodModel> getCaipu_list() {
        return caipu_list;
    }
}
