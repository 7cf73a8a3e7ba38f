/*
 * Nested model for a list of people. Each result has an id, a name and an icon_url object holding
 * one origin string. Every field is private with a getter only, so nothing in these classes
 * changes the values once they are filled.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class AttentionPeopleModel {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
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

        public static class IconUrlBean {
            private String origin;

            public String getOrigin() {
                return origin;
            }
        }
    }
}
