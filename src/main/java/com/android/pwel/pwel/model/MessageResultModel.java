/*
 * Mirrors the comments answer as nested Gson beans. Each ResultsBean is one comment with its
 * status, id, text, readable time and creator, the feed it sits under, and, for a reply, the user
 * and comment it answers. CreatorBean serves creator, feed.creator and reply_user alike;
 * IconUrlBean and ImageUrlsBean bind their fields to the numeric keys "640" and "750" through
 * @SerializedName, since Java names cannot start with a digit.
 */
package com.android.pwel.pwel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of Umeng 0/my/comments, received or sent (AbstractMessageListFragment). The feed id,
 * comment id and creator id are Strings because CompileActivity reads them with getStringExtra.
 */
public class MessageResultModel {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * Gson sets these private fields by reflection, so the beans expose getters only.
     */
    public static class ResultsBean {
        /**
         * Plain int from the answer; the class gives it no meaning, and an absent key leaves 0.
         */
        private int status;
        private String id;
        private String content;
        private String readable_create_time;
        private CreatorBean creator;
        private FeedBean feed;
        private CreatorBean reply_user;
        private ReplyCommentBean reply_comment;

        public int getStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getReadable_create_time() {
            return readable_create_time;
        }

        public CreatorBean getCreator() {
            return creator;
        }

        public FeedBean getFeed() {
            return feed;
        }

        /**
         * Null when the comment replies to the feed rather than to another comment.
         */
        public CreatorBean getReply_user() {
            return reply_user;
        }

        public ReplyCommentBean getReply_comment() {
            return reply_comment;
        }
    }

    /**
     * Unlike the CreatorBean of MessageLikeResultModel, this one also keeps an id.
     */
    public static class CreatorBean {
        private String id;
        private String name;
        private IconUrlBean icon_url;

        public String getId() {
            return id;
        }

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

    public static class FeedBean {
        private String id;
        private String content;
        private CreatorBean creator;
        /**
         * One ImageUrlsBean per image of the feed; each exposes only the value under key "750".
         */
        private List<ImageUrlsBean> image_urls;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public CreatorBean getCreator() {
            return creator;
        }

        public List<ImageUrlsBean> getImage_urls() {
            return image_urls;
        }
    }

    public static class ImageUrlsBean {
        @SerializedName("750")
        private String value750;

        public String getValue750() {
            return value750;
        }
    }

    /**
     * Carries only the replied-to comment's text; no id or author is kept.
     */
    public static class ReplyCommentBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
