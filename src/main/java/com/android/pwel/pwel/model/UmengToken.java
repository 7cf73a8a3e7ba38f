/*
 * Carries a status code and the access token string; neither has a setter, so only parsing fills
 * them.
 */
package com.android.pwel.pwel.model;

/**
 * Answer of social_yunshi action=get_umeng_app_access_token (HomeActivity).
 */
public class UmengToken {
    private int status;
    private String access_token;

    public int getStatus() {
        return status;
    }

    public String getAccess_token() {
        return access_token;
    }
}
