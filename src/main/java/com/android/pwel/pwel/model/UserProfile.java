/*
 * Mutable profile of the signed-in user. Only id and pre_production have getters; the other seven
 * fields have setters only, so their values come back out solely through the stored Gson JSON,
 * whose keys are the field names.
 */
package com.android.pwel.pwel.model;

import java.util.ArrayList;

/**
 * The signed-in user's profile, kept by PWApplication (stored as Gson JSON). pre_production is
 * the due date in epoch seconds.
 */
public class UserProfile {
    private int id;
    private String phone;
    private String password;
    private String nick;
    private String avatar;
    /**
     * A double of epoch seconds; for example 1.5E9 times 1000 gives 1500000000000, the
     * milliseconds java.util.Date expects.
     */
    private double pre_production;
    private double fuwei;
    private double tizhong;
    /**
     * The setter keeps the caller's list itself, so later changes to that list show up here.
     */
    private ArrayList<String> zhengzhuang_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getPre_production() {
        return pre_production;
    }

    public void setPre_production(double pre_production) {
        this.pre_production = pre_production;
    }

    public void setFuwei(double fuwei) {
        this.fuwei = fuwei;
    }

    public void setTizhong(double tizhong) {
        this.tizhong = tizhong;
    }

    public void setZhengzhuang_list(ArrayList<String> zhengzhuang_list) {
        this.zhengzhuang_list = zhengzhuang_list;
    }
}
