/*
 * Status plus three image strings. Gson fills value240 and value640 from the keys "240" and "640"
 * through SerializedName, because a Java field name cannot start with a digit.
 */
package com.android.pwel.pwel.model;

import com.google.gson.annotations.SerializedName;

public class ImgUrlModel {
    private int status;
    @SerializedName("240")
    private String value240;
    @SerializedName("640")
    private String value640;
    private String origin;

    public int getStatus() {
        return status;
    }

    public String getValue240() {
        return value240;
    }

    public String getValue640() {
        return value640;
    }

    public String getOrigin() {
        return origin;
    }
}
