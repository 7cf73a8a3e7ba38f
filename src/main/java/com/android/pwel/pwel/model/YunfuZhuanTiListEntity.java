/*
 * Wraps the topic list of one answer; getZhuanti_list returns the stored list as is, which is null
 * if it was never set.
 */
package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of zhuanti/ action=get_zhuanti_list (ZhuanTiListActivity).
 */
public class YunfuZhuanTiListEntity {
    private List<YunfuZhuanTiEntity> zhuanti_list;

    public List<YunfuZhuanTiEntity> getZhuanti_list() {
        return zhuanti_list;
    }
}
