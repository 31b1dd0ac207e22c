/*
 * Serializable tab descriptor holding an id, a title and an info string. Its setters return this,
 * so a Tab can be built in one chained expression, and toString prints all three fields.
 */
package com.cyrevik.app.player.tablayout;

import java.io.Serializable;

public class Tab implements Serializable {
    private int id;
    private String title;
    private String info;

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public Tab setId(int id) {
        this.id = id;
        return this;
    }

    public Tab setInfo(String info) {
        this.info = info;
        return this;
    }

    public Tab setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return "Tab{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}
