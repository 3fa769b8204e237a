package com.dorvolor.lettrix.model;

/**
 * A phone contact's name with one of its email addresses.
 */
public class ContactEmail {
    private String name, email;

    public ContactEmail(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
