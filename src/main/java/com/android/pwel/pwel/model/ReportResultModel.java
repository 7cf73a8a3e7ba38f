package com.android.pwel.pwel.model;

/**
 * Answer of Umeng 0/spam/user, feed and comment (ReportActivity). status is a String:
 * "success" on success.
 */
public class ReportResultModel {
    private String status;

    public String getStatus() {
        return status;
    }
}
