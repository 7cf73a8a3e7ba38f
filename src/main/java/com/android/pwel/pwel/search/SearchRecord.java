/*
 * Holds one search history entry: the searched name, its creation time as text and an integer
 * type. SearchActivity sets the name and time before inserting it; the type stays 0 unless set.
 */
package com.android.pwel.pwel.search;

public class SearchRecord {
    private String mName;
    private String mCreateTime;
    private int mRecordType;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setRecordType(int type) {
        mRecordType = type;
    }

    public int getRecordType() {
        return mRecordType;
    }
}
