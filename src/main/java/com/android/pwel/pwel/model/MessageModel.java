/*
 * Mutable holder for one stored system message, with a getter and a setter for each of its six
 * fields. Nothing in the class checks values, so unset Strings stay null and id stays 0.
 */
package com.android.pwel.pwel.model;

/**
 * A system message row of the local SQLite table localMsgs (SearchRecordDao,
 * SystemMessageFragment). Not parsed from JSON.
 */
public class MessageModel {
    private int id;
    private String title;
    private String content;
    /**
     * time is a plain String, so its format is whatever the writer stored; the class parses
     * nothing.
     */
    private String time;
    private String img;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
