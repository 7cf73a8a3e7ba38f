/*
 * Single integer status exposed read-only; the class never assigns it.
 */
package com.android.pwel.pwel.model;

public class CollectModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
