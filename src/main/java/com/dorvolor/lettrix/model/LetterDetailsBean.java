/*
 * Mutable holder for one envelope's data: every string reads null and selected reads false until
 * set, and no accessor checks or converts its value. Unlike AddressChildBean it does not implement
 * Serializable, so a list of these cannot go through Preferences' serialized lists: writing one
 * would throw NotSerializableException.
 */
package com.dorvolor.lettrix.model;

/**
 * One envelope of a letter: its PDF, envelope image and status, and the recipient it goes to. The
 * _to fields are that recipient's name and address; via_type is "email" or "post" and
 * from_printer_module is "Yes" when the printer admin opened it.
 */
public class LetterDetailsBean {
    /**
     * All values stay the strings given. Nothing here parses or normalizes them, so " Post" and
     * "post" remain different values.
     */
    private String url_pdf, pdf, envelope_image, status, first_name_to, last_name_to, address1_to,
            address2_to, city_to, state_to, country_to, postal_code_to, via_type, template,
            from_printer_module, email;
    /**
     * Selection state of the row, kept apart from the status string; starts false.
     */
    private boolean selected;

    /**
     * url_pdf and pdf are separate fields with separate accessors; setting one never changes the
     * other.
     */
    public String getUrl_pdf() {
        return url_pdf;
    }

    public void setUrl_pdf(String url_pdf) {
        this.url_pdf = url_pdf;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getEnvelope_image() {
        return envelope_image;
    }

    public void setEnvelope_image(String envelope_image) {
        this.envelope_image = envelope_image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFirst_name_to() {
        return first_name_to;
    }

    public void setFirst_name_to(String first_name_to) {
        this.first_name_to = first_name_to;
    }

    public String getLast_name_to() {
        return last_name_to;
    }

    public void setLast_name_to(String last_name_to) {
        this.last_name_to = last_name_to;
    }

    public String getAddress1_to() {
        return address1_to;
    }

    public void setAddress1_to(String address1_to) {
        this.address1_to = address1_to;
    }

    public String getAddress2_to() {
        return address2_to;
    }

    public void setAddress2_to(String address2_to) {
        this.address2_to = address2_to;
    }

    /**
     * city_to can be set but has no getter in this class, so the recipient's city is stored but
     * can't be read back through an accessor here.
     */
    public void setCity_to(String city_to) {
        this.city_to = city_to;
    }

    public String getState_to() {
        return state_to;
    }

    public void setState_to(String state_to) {
        this.state_to = state_to;
    }

    public String getCountry_to() {
        return country_to;
    }

    public void setCountry_to(String country_to) {
        this.country_to = country_to;
    }

    public String getPostal_code_to() {
        return postal_code_to;
    }

    public void setPostal_code_to(String postal_code_to) {
        this.postal_code_to = postal_code_to;
    }

    public String getVia_type() {
        return via_type;
    }

    public void setVia_type(String via_type) {
        this.via_type = via_type;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getFrom_printer_module() {
        return from_printer_module;
    }

    public void setFrom_printer_module(String from_printer_module) {
        this.from_printer_module = from_printer_module;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
