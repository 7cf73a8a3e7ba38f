/*
 * Mirrors the topics answer: each ResultsBean holds a topic's String id, name, description and
 * icon. Its IconUrlBean keeps only the origin key, unlike the numeric size keys of other answers,
 * so no @SerializedName is needed.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of Umeng 0/topic/community/topics (CompileOtherActivity, TopicListFragment).
 */
public class TopicBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String id;
        private String name;
        private String description;
        private IconUrlBean icon_url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public IconUrlBean getIcon_url() {
            return icon_url;
        }
    }

    public static class IconUrlBean {
        private String origin;

        public String getOrigin() {
            return origin;
        }
    }
}
