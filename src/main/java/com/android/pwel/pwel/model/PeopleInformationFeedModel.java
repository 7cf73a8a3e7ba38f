package com.android.pwel.pwel.model;

/**
 * Only its nested ResultsBean is used, as the element type of an unused list in
 * PeopleInformationActicity.
 */
public class PeopleInformationFeedModel {

    public static class ResultsBean {
    }
}
