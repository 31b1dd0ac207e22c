/*
 * Plain data holder for one comment: a commenter name, a time and the comment text, all kept as
 * strings with no parsing or checks.
 */
package com.cyrevik.app.domain;

public class Comment {

    private String name;
    private String time;
    private String text;

    public Comment() {
    }

    /**
     * Stores the three values as given; null is accepted for any of them.
     */
    public Comment(String name, String time, String text) {
        this.name = name;
        this.time = time;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
