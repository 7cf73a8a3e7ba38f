/*
 * Mirrors a follows or fans answer: total is an int read alongside the results list, and each
 * entry carries an id, name, follow flag and avatar bean. IconUrlBean binds its field to the
 * numeric JSON key "240" through Gson's @SerializedName.
 */
package com.android.pwel.pwel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of Umeng 0/user/follows and 0/user/fans (PeopleListFragment, FollowsFragment,
 * FansFragment).
 */
public class PeopleFriendModel {
    private int total;
    private List<ResultsBean> results;

    public int getTotal() {
        return total;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String id;
        private String name;
        private boolean has_followed;
        private IconUrlBean icon_url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isHas_followed() {
            return has_followed;
        }

        /**
         * The only setter here, letting callers change the follow state held in a loaded entry;
         * nothing in this class sends the change to the server.
         */
        public void setHas_followed(boolean has_followed) {
            this.has_followed = has_followed;
        }

        public IconUrlBean getIcon_url() {
            return icon_url;
        }
    }

    public static class IconUrlBean {
        @SerializedName("240")
        private String value240;

        public String getValue240() {
            return value240;
        }
    }
}
