/*
 * Serializable group of EatReasonModel entries under a tag and an img string. Every member is
 * Serializable, so it can sit inside FoodDetailEntity.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;
import java.util.List;

public class EatReasonWithTag implements Serializable {
    private String tag;
    private String img;
    private List<EatReasonModel> reasons;

    public String getTag() {
        return tag;
    }

    public String getImg() {
        return img;
    }

    public List<EatReasonModel> getReasons() {
        return reasons;
    }
}
