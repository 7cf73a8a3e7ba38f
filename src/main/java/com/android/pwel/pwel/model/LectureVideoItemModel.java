/*
 * Read-only record of one lecture video's image, title and url; nothing in the class sets these
 * fields.
 */
package com.android.pwel.pwel.model;

public class LectureVideoItemModel {
    private String img;
    private String title;
    private String url;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
