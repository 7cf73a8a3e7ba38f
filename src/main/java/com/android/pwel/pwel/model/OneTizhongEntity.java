package com.android.pwel.pwel.model;

/**
 * One weight (tizhong) record; time is in epoch seconds (PeoPleHeathActivity).
 */
public class OneTizhongEntity {
    private float tizhong;
    private long time;

    public float getTizhong() {
        return tizhong;
    }

    public long getTime() {
        return time;
    }
}
