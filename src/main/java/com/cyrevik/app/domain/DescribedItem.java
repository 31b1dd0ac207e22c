/*
 * Mutable bean with four string fields: an id, a number, a title and a description. Its getters
 * and setters store and return the values unchanged.
 */
package com.cyrevik.app.domain;

/**
 * Only the implicit no-argument constructor exists, so every field is null until its setter is
 * called.
 */
public class DescribedItem {

    private String describe;//描述
    private String id;
    private String number;
    private String title;

    public String getDescribe() {
        return describe;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
