/*
 * Carries one letter row's server values as strings, with a getter and setter for each except
 * selected. It also holds a boolean delete flag that no string field feeds and that changes only
 * through setDelete.
 */
package com.dorvolor.lettrix.model;

/**
 * One letter in the history lists (sent, scheduled, instant, drafts, others). delete marks a row
 * chosen for deletion and starts false.
 */
public class SentBean {
    /**
     * selected has a setter but no getter, so a value stored here cannot be read back through this
     * class.
     */
    private String letter_id, letter_name, schedule_date, status, temp_type, via_type, mode_type,
            selected;
    /**
     * A primitive, so a row nobody has touched reads as not chosen instead of null, and callers
     * need no null check.
     */
    private boolean delete;

    public String getLetter_id() {
        return letter_id;
    }

    public void setLetter_id(String letter_id) {
        this.letter_id = letter_id;
    }

    public String getLetter_name() {
        return letter_name;
    }

    public void setLetter_name(String letter_name) {
        this.letter_name = letter_name;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public void setSchedule_date(String schedule_date) {
        this.schedule_date = schedule_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTemp_type() {
        return temp_type;
    }

    public void setTemp_type(String temp_type) {
        this.temp_type = temp_type;
    }

    public String getVia_type() {
        return via_type;
    }

    public void setVia_type(String via_type) {
        this.via_type = via_type;
    }

    public String getMode_type() {
        return mode_type;
    }

    public void setMode_type(String mode_type) {
        this.mode_type = mode_type;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
