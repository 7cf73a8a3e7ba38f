/*
 * A page of comments: a total count and a list of results. Each result carries an id, content, a
 * readable time, a liked flag, like statistics, its creator and the user it replies to. Only the
 * two liked fields have setters, so the flag and the count are the only values that change after
 * the object is filled.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class FeedDetailCriticModel {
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
        private String content;
        private String readable_create_time;
        /**
         * Boolean flag on the entry, separate from stats.liked, which is an integer count.
         */
        private boolean liked;
        private StatsBean stats;
        private CreatorBean creator;
        private ReplyUserBean reply_user;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getReadable_create_time() {
            return readable_create_time;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public StatsBean getStats() {
            return stats;
        }

        public CreatorBean getCreator() {
            return creator;
        }

        public ReplyUserBean getReply_user() {
            return reply_user;
        }

        public static class StatsBean {
            /**
             * Integer like count. setLiked overwrites it, so the caller computes any increment,
             * e.g. 4 becomes 5.
             */
            private int liked;

            public int getLiked() {
                return liked;
            }

            public void setLiked(int liked) {
                this.liked = liked;
            }
        }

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

            /**
             * Nested inside CreatorBean and separate from AttentionPeopleModel's IconUrlBean,
             * which has the same shape.
             */
            public static class IconUrlBean {
                private String origin;

                public String getOrigin() {
                    return origin;
                }
            }
        }

        /**
         * Only the name of the replied-to user is kept, with no id.
         */
        public static class ReplyUserBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
