package com.dorvolor.lettrix.model;

/**
 * One font in the text style list; title is the font's asset name without ".ttf".
 */
public class TextStyleBean {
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
