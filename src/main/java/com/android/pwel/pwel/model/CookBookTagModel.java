/*
 * A status code plus a list of plain tag strings under caipu_tag_list, all read-only.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class CookBookTagModel {
    private int status;
    private List<String> caipu_tag_list;

    public int getStatus() {
        return status;
    }

    public List<String> getCaipu_tag_list() {
        return caipu_tag_list;
    }
}
