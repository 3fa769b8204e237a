/*
 * Mutable holder for one row of the printer admin's lists: strings read null, changeStatus reads
 * false and new_count reads 0 until set, and nothing is validated. It does not implement
 * Serializable, so lists of it cannot be stored through Preferences' serialized lists.
 */
package com.dorvolor.lettrix.model;

/**
 * One letter in the printer admin's lists. from is "new" or "all", the list the row came from.
 */
public class PrinterBean {
    /**
     * Write-only here: setNew_count stores the count, but this class has no getter for it.
     */
    private int new_count;
    /**
     * envelope_path and zone likewise have setters but no getters. created_at is kept as the
     * server's string and never parsed, so no date check happens here.
     */
    private String e_id, letter_id, letter_name, status, envelope_path, zone, created_at, from,
            temp_type, via_type, mode_type, email_id;
    /**
     * A row flag kept apart from the status string; setting it leaves status unchanged.
     */
    private boolean changeStatus;

    public String getE_id() {
        return e_id;
    }

    public void setE_id(String e_id) {
        this.e_id = e_id;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEnvelope_path(String envelope_path) {
        this.envelope_path = envelope_path;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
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

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public boolean isChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(boolean changeStatus) {
        this.changeStatus = changeStatus;
    }

    public void setNew_count(int new_count) {
        this.new_count = new_count;
    }
}
