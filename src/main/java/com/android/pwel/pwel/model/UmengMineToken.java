package com.android.pwel.pwel.model;

/**
 * Answer of social_yunshi action=get_umeng_user_access_token (HomeActivity). id is the Umeng uid
 * of the signed-in user.
 */
public class UmengMineToken {
    private int status;
    private String access_token;
    private String id;

    public int getStatus() {
        return status;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getId() {
        return id;
    }
}
