/*
 * Mirrors the received-likes answer as nested beans: each ResultsBean pairs a readable time with
 * the liking creator and the liked feed, and the feed carries its own creator. Avatars go through
 * IconUrlBean, whose single field is bound to the JSON key "640" by Gson's @SerializedName because
 * a Java field name cannot start with a digit.
 */
package com.android.pwel.pwel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of Umeng 0/like/user/feed/likes/received (LikeMessageActivity).
 */
public class MessageLikeResultModel {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String readable_create_time;
        private CreatorBean creator;
        private FeedBean feed;

        public String getReadable_create_time() {
            return readable_create_time;
        }

        public CreatorBean getCreator() {
            return creator;
        }

        public FeedBean getFeed() {
            return feed;
        }
    }

    public static class FeedBean {
        private String content;
        private CreatorBean creator;

        public String getContent() {
            return content;
        }

        public CreatorBean getCreator() {
            return creator;
        }
    }

    /**
     * Used both for the person who liked and for the feed's author.
     */
    public static class CreatorBean {
        private String name;
        private IconUrlBean icon_url;

        public String getName() {
            return name;
        }

        public IconUrlBean getIcon_url() {
            return icon_url;
        }
    }

    public static class IconUrlBean {
        @SerializedName("640")
        private String value640;

        public String getValue640() {
            return value640;
        }
    }
}
