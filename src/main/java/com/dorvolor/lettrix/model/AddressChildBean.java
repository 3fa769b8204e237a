/*
 * Plain mutable holder whose accessors do no checks, so each string reads null and each flag false
 * until set. No serialVersionUID is declared, so Java derives one from the class's shape. Adding,
 * removing or retyping a field changes it, and lists already stored in the old shape then fail to
 * read back with an exception.
 */
package com.dorvolor.lettrix.model;

import java.io.Serializable;

/**
 * One saved address row of the To and From lists. Serializable because Preferences keeps the
 * selected lists in storage as serialized objects. The three flags are the row's UI state: radio
 * (From, single choice), check box (To, several) and whether its address lines are shown.
 */
public class AddressChildBean implements Serializable {
    /**
     * from_screen has only a setter and letterData only a getter. Nothing in this class assigns
     * letterData, so on an object built with new and these setters it reads null.
     */
    private String id, title, fname, lname, address1, address2, city, state, country, postal_code,
            from_screen, letterData;
    /**
     * The three flags are not transient, so they are stored and restored with the row: a list read
     * back from Preferences keeps its selection and expanded state.
     */
    private boolean radioSelected;
    private boolean chkSelected;
    private boolean addressExpanded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setFrom_screen(String from_screen) {
        this.from_screen = from_screen;
    }

    public String getLetterData() {
        return letterData;
    }

    public boolean isRadioSelected() {
        return radioSelected;
    }

    public void setRadioSelected(boolean radioSelected) {
        this.radioSelected = radioSelected;
    }

    public boolean isChkSelected() {
        return chkSelected;
    }

    public void setChkSelected(boolean chkSelected) {
        this.chkSelected = chkSelected;
    }

    public boolean isAddressExpanded() {
        return addressExpanded;
    }

    public void setAddressExpanded(boolean addressExpanded) {
        this.addressExpanded = addressExpanded;
    }
}
