/*
 * Serializable holder of one situation string, so it can ride in an intent.
 */
package com.android.pwel.pwel.model;

import java.io.Serializable;

public class EatReasonModel implements Serializable {
    private String situation;

    public String getSituation() {
        return situation;
    }
}
