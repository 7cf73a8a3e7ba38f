/*
 * Serializable detail for one food. It holds img and zhaiyao strings, tagged reason groups, an
 * integer suitable, bad and good element lists, bad and good gongxiao lists, a
 * find_nothing_sentence string and cookbook entries. Every nested type is Serializable too, which
 * lets the whole object pass through an intent or bundle.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;
import java.util.List;

public class FoodDetailEntity implements Serializable {
    private String img;
    private String zhaiyao;
    private List<EatReasonWithTag> description;
    private int suitable;
    /**
     * Element lists use CheckElementModel and gongxiao lists use CheckEffectModel; both types sort
     * ascending by level.
     */
    private List<CheckElementModel> check_bad_elements_list;
    private List<CheckElementModel> check_good_elements_list;
    private List<CheckEffectModel> check_bad_gongxiao_list;
    private List<CheckEffectModel> check_good_gongxiao_list;
    private String find_nothing_sentence;
    private List<CookBookModel> caipus;

    public String getImg() {
        return img;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }

    public List<EatReasonWithTag> getDescription() {
        return description;
    }

    public int getSuitable() {
        return suitable;
    }

    public List<CheckElementModel> getCheck_bad_elements_list() {
        return check_bad_elements_list;
    }

    public List<CheckElementModel> getCheck_good_elements_list() {
        return check_good_elements_list;
    }

    public List<CheckEffectModel> getCheck_bad_gongxiao_list() {
        return check_bad_gongxiao_list;
    }

    public List<CheckEffectModel> getCheck_good_gongxiao_list() {
        return check_good_gongxiao_list;
    }

    public String getFind_nothing_sentence() {
        return find_nothing_sentence;
    }

    public List<CookBookModel> getCaipus() {
        return caipus;
    }
}
