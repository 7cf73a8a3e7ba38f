package com.android.pwel.pwel.model;

import java.util.List;

/**
 * Answer of the Umeng feed timelines (CommunityListFragment and its subclasses). The items are
 * the Parcelable model.ResultsBean.
 */
public class MyCommunityModel {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }
}
