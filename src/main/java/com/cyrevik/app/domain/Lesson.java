/*
 * Holds one lesson's id, name, duration, price and time added, all as raw strings. Nothing
 * converts duration or price to numbers, so callers must parse them and handle null.
 */
package com.cyrevik.app.domain;

public class Lesson {

    private String id;
    private String name;
    private String duration;
    private String price;
    /**
     * Kept as a string, so no date format is enforced here.
     */
    private String addtime;

    public String getAddtime() {
        return addtime;
    }

    public String getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
