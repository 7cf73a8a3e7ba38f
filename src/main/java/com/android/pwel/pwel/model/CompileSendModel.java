/*
 * Holds one integer seq, exposed through a getter only.
 */
package com.android.pwel.pwel.model;

public class CompileSendModel {
    private int seq;

    public int getSeq() {
        return seq;
    }
}
