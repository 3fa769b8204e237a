package com.dorvolor.lettrix.model;

/**
 * The profile being set up.
 */
public class SetProfileModel {
    private String gender;

    public void setGender(String gender) {
        this.gender = gender;
    }
}
