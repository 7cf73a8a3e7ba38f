/*
 * Carries just a status code and a message string; neither has a setter, so only parsing fills
 * them.
 */
package com.android.pwel.pwel.model;

/**
 * Plain status answer (FeedBackActivity, RegisterActivity, userdefFoodActivity).
 */
public class NetWorkStatusModel {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
