/*
 * Immutable topic id and name pair, set once through the constructor and read back by getters.
 */
package com.android.pwel.pwel.model;

public class CompileTopic {
    private String topicId;
    private String topicName;

    public CompileTopic(String topicId, String topicName) {
        this.topicId = topicId;
        this.topicName = topicName;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }
}
