/*
 * Immutable pair of a person id and a name, both fixed by the constructor. No setters exist.
 */
package com.android.pwel.pwel.model;

public class CompilePeople {
    private String peopleId;
    private String peopleName;

    public CompilePeople(String peopleId, String peopleName) {
        this.peopleId = peopleId;
        this.peopleName = peopleName;
    }

    public String getPeopleId() {
        return peopleId;
    }

    public String getPeopleName() {
        return peopleName;
    }
}
