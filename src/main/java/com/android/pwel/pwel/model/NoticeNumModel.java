package com.android.pwel.pwel.model;

/**
 * Answer of Umeng 0/user/message_box: unread counts (HomeActivity, MineMessageFragment).
 */
public class NoticeNumModel {
    private int like;
    private int comment;
    private int notice;

    public int getLike() {
        return like;
    }

    public int getComment() {
        return comment;
    }

    public int getNotice() {
        return notice;
    }
}
