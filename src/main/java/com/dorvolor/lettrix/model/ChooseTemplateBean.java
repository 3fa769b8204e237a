/*
 * Carries one letter template's attributes (image location, id, title, type, an enabled marker and
 * two cost values) as strings with matching accessors. Because it is Serializable, it can be
 * stored or handed between components as a single object.
 */
package com.dorvolor.lettrix.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming a
 * field changes it and makes earlier serialized copies unreadable.
 */
public class ChooseTemplateBean implements Serializable {
    /**
     * Costs and the enabeld marker are strings, so callers must parse them, for example reading
     * cost_per_page "0.50" as a number before multiplying it by a page count.
     */
    private String image_uri,template_id,template_title,type,enabeld,cost_per_address,cost_per_page;

    public String getCost_per_address() {
        return cost_per_address;
    }

    public String getCost_per_page() {
        return cost_per_page;
    }

    public String getEnabeld() {
        return enabeld;
    }

    public String getImage_uri() {
        return image_uri;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getTemplate_title() {
        return template_title;
    }

    public String getType() {
        return type;
    }

    public void setCost_per_address(String cost_per_address) {
        this.cost_per_address = cost_per_address;
    }

    public void setCost_per_page(String cost_per_page) {
        this.cost_per_page = cost_per_page;
    }

    public void setEnabeld(String enabeld) {
        this.enabeld = enabeld;
    }

    public void setImage_uri(String image_uri) {
        this.image_uri = image_uri;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public void setTemplate_title(String template_title) {
        this.template_title = template_title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
