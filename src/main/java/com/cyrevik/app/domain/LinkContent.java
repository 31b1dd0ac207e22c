package com.cyrevik.app.domain;

import java.io.Serializable;

/**
 * A link typed on the link screen: the address and the title shown for it in the post editor.
 * Serializable so that it travels back as an Intent extra.
 */
public class LinkContent implements Serializable {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "LinkContent{title=" + title + ", link=" + link + "}";
    }
}
