/*
 * Read-only status holder: one integer field and its getter.
 */
package com.android.pwel.pwel.model;

public class CancelCollectModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
