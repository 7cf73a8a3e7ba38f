package com.android.pwel.pwel.model;

/**
 * One waist (fuwei) record; time is in epoch seconds (PeoPleHeathActivity).
 */
public class OneFuweiEntity {
    private float fuwei;
    private long time;

    public float getFuwei() {
        return fuwei;
    }

    public long getTime() {
        return time;
    }
}
