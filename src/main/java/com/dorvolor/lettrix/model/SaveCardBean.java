/*
 * Holds one saved card as plain strings that are filled through setters and never checked or
 * converted, so a key missing from the parsed answer leaves its field null. Getters exist only for
 * the id, the number, the expiry, the two customer ids and the brand. The user, date, contact,
 * address, created, type and wallet fields can be set but not read back through this class.
 */
package com.dorvolor.lettrix.model;

/**
 * A saved payment card. card_number is shown after "**** **** **** ", so it holds the last
 * digits only; card_brand picks the card's picture (CardType); the address fields are the card's
 * billing address. stripe_customer_id and customer_id come from the two card lists' parsers.
 */
public class SaveCardBean {
    /**
     * Every value stays a string, created and the expiry parts included, so any number parsing or
     * date formatting falls to the caller. A field that is never set stays null.
     */
    private String card_id, user_id, date, card_number, exp_month, exp_year, email_id, email, phone,
            stripe_customer_id, customer_id, address_city, address_country, address_state,
            address_line1, address_line2, address_postal_code, card_brand, created, type, wallet;

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    /**
     * Month and year are kept apart, and no getter joins them, so building an expiry label such as
     * "04/27" is left to whoever reads both.
     */
    public String getExp_month() {
        return exp_month;
    }

    public void setExp_month(String exp_month) {
        this.exp_month = exp_month;
    }

    public String getExp_year() {
        return exp_year;
    }

    public void setExp_year(String exp_year) {
        this.exp_year = exp_year;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The two customer ids are separate fields, with neither one copied into or used in place of
     * the other. A bean filled by only one parser has the other id null.
     */
    public String getStripe_customer_id() {
        return stripe_customer_id;
    }

    public void setStripe_customer_id(String stripe_customer_id) {
        this.stripe_customer_id = stripe_customer_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public void setAddress_country(String address_country) {
        this.address_country = address_country;
    }

    public void setAddress_state(String address_state) {
        this.address_state = address_state;
    }

    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    public void setAddress_line2(String address_line2) {
        this.address_line2 = address_line2;
    }

    public void setAddress_postal_code(String address_postal_code) {
        this.address_postal_code = address_postal_code;
    }

    /**
     * Returned exactly as stored, so differences in case or spelling must be handled where the
     * brand is matched to a picture.
     */
    public String getCard_brand() {
        return card_brand;
    }

    public void setCard_brand(String card_brand) {
        this.card_brand = card_brand;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }
}
