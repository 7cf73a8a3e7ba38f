package com.android.pwel.pwel.model;

import java.util.List;

/**
 * One group of search results, built by SearchResultFragment. Not parsed from JSON.
 */
public class SearchGroupModel {
    private String title;
    private List<SearchModel> searchModelList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SearchModel> getSearchModelList() {
        return searchModelList;
    }

    public void setSearchModelList(List<SearchModel> searchModelList) {
        this.searchModelList = searchModelList;
    }
}
