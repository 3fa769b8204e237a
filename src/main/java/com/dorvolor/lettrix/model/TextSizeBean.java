package com.dorvolor.lettrix.model;

/**
 * One choice in a single-choice list: a text size, or a print status in the printer admin.
 */
public class TextSizeBean {
    private String title;
    private boolean radioSelected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRadioSelected() {
        return radioSelected;
    }

    public void setRadioSelected(boolean radioSelected) {
        this.radioSelected = radioSelected;
    }
}
