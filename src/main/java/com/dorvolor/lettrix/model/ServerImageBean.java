/*
 * Holds a server picture's ids and URL as strings, plus a selected flag for the picker. Only image
 * and selected can be read back; the ids and imageSelected have setters only.
 */
package com.dorvolor.lettrix.model;

/**
 * A picture the server offers for a greeting card type; image is its absolute URL.
 */
public class ServerImageBean {
    private String id, template_id, type_id, image, imageSelected;
    /**
     * A primitive, so each picture is unselected until setSelected(true) is called.
     */
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageSelected(String imageSelected) {
        this.imageSelected = imageSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
