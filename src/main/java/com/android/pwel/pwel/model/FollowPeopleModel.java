/*
 * Single read-only has_followed boolean, exposed through isHas_followed.
 */
package com.android.pwel.pwel.model;

public class FollowPeopleModel {
    private boolean has_followed;

    public boolean isHas_followed() {
        return has_followed;
    }
}
