package com.cyrevik.app.bean;

/**
 * One category choice: the name shown and the value sent for it.
 */
public class CatesBean {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
