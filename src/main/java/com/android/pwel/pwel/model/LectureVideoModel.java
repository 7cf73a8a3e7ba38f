/*
 * Pairs a status code with a list of LectureVideoItemModel entries; the list stays null if never
 * filled.
 */
package com.android.pwel.pwel.model;

import java.util.List;

public class LectureVideoModel {
    private int status;
    private List<LectureVideoItemModel> lecture_list;

    public int getStatus() {
        return status;
    }

    public List<LectureVideoItemModel> getLecture_list() {
        return lecture_list;
    }
}
