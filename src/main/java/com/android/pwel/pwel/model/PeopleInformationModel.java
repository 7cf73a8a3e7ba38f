/*
 * Holds one user's name, follow flag and avatar; IconUrlBean maps the numeric JSON key "240" onto
 * value240 via @SerializedName. has_followed has no setter here, unlike the entries of
 * PeopleFriendModel.
 */
package com.android.pwel.pwel.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of Umeng 0/user (PeopleInformationActicity).
 */
public class PeopleInformationModel {
    private String name;
    private boolean has_followed;
    private IconUrlBean icon_url;

    public String getName() {
        return name;
    }

    public boolean isHas_followed() {
        return has_followed;
    }

    public IconUrlBean getIcon_url() {
        return icon_url;
    }

    public static class IconUrlBean {
        @SerializedName("240")
        private String value240;

        public String getValue240() {
            return value240;
        }
    }
}
