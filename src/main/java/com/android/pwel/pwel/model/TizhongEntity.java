package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of account/profile/ set_tizhong and get_tizhong_list (HomeFragment,
 * PeoPleHeathActivity).
 */
public class TizhongEntity {
    private int status;
    private List<OneTizhongEntity> tizhong_list;

    public int getStatus() {
        return status;
    }

    public List<OneTizhongEntity> getTizhong_list() {
        return tizhong_list;
    }
}
