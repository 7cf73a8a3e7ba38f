/*
 * Holds a status code and the reminder flag as an int rather than a boolean, defaulting to 0.
 */
package com.android.pwel.pwel.model;

/**
 * Answer of update/ action=get_allow_pregnancy_reminder (SettingsActivity). 1 means allowed.
 */
public class NotificationModel {
    private int status;
    private int allow_pregnancy_reminder;

    public int getStatus() {
        return status;
    }

    public int getAllow_pregnancy_reminder() {
        return allow_pregnancy_reminder;
    }
}
