/*
 * A status code with a fuwei_list of OneFuweiEntity items, both read-only.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class FuweiEntity {
    private int status;
    private List<OneFuweiEntity> fuwei_list;

    public int getStatus() {
        return status;
    }

    public List<OneFuweiEntity> getFuwei_list() {
        return fuwei_list;
    }
}
