package com.dorvolor.lettrix.model;

/**
 * A greeting card type as the server lists it: id, template, name and whether it is enabled.
 * ViewPagerAdapter also takes a list of these for the onboarding pages, but reads only its size.
 */
public class OnBoardingBean {
    private String id, template_id, type_name, enabled;

    public void setId(String id) {
        this.id = id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
}
