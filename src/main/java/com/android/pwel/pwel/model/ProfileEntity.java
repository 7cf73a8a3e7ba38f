/*
 * Holds the profile answer: status, account id, username, image, phone, three uid strings, the two
 * date values, address parts, week, two measurements and two string lists. Every field is
 * read-only here, so any change needs a new answer; absent keys leave Strings and lists null and
 * numbers 0.
 */
package com.android.pwel.pwel.model;

import java.util.ArrayList;

/**
 * Answer of account/ get_profile, set_img and set_pre_production (ProfileFragment,
 * ProfileActivity, DatePickerActivity). pre_production and birthday are epoch seconds.
 */
public class ProfileEntity {
    private int status;
    private int id;
    private String username;
    private String img;
    private String phone;
    /**
     * The uid fields are Strings and stay null when the answer omits them.
     */
    private String weibo_uid;
    private String weixin_uid;
    private String qq_uid;
    /**
     * Epoch seconds as a double; for java.util.Date multiply by 1000 and cast to long, e.g. 1.5E9
     * s gives 1500000000000 ms.
     */
    private double pre_production;
    private double birthday;
    private int notice_number;
    private String province;
    private String city;
    private String district;
    private int week;
    private double fuwei;
    private double tizhong;
    /**
     * Declared as ArrayList, so the getter can be passed straight to APIs such as
     * Intent.putStringArrayListExtra without copying.
     */
    private ArrayList<String> zhengzhuang_list;
    private ArrayList<String> zhengzhuang_url_list;

    public int getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getImg() {
        return img;
    }

    public String getPhone() {
        return phone;
    }

    public String getWeibo_uid() {
        return weibo_uid;
    }

    public String getWeixin_uid() {
        return weixin_uid;
    }

    public String getQq_uid() {
        return qq_uid;
    }

    public double getPre_production() {
        return pre_production;
    }

    public double getBirthday() {
        return birthday;
    }

    public int getNotice_number() {
        return notice_number;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public int getWeek() {
        return week;
    }

    public double getFuwei() {
        return fuwei;
    }

    public double getTizhong() {
        return tizhong;
    }

    public ArrayList<String> getZhengzhuang_list() {
        return zhengzhuang_list;
    }

    public ArrayList<String> getZhengzhuang_url_list() {
        return zhengzhuang_url_list;
    }
}
