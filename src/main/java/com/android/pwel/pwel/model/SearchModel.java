package com.android.pwel.pwel.model;

/**
 * One search result row, built by SearchResultFragment. fre says which screen a tap opens: 0
 * symptom page, 1 food detail, 2 effect list, 3 web page. Not parsed from JSON.
 */
public class SearchModel {
    private String title;
    private String content;
    private String img;
    private String url;
    private int fre;
    private int suitable;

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

    public int getFre() {
        return fre;
    }

    public void setFre(int fre) {
        this.fre = fre;
    }

    public void setSuitable(int suitable) {
        this.suitable = suitable;
    }
}
