/*
 * Status integer and message string, both exposed read-only.
 */
package com.android.pwel.pwel.model;

public class HomeBannerEntity {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
