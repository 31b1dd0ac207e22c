package com.cyrevik.app.bean;

import java.io.Serializable;

/**
 * One image address of a detail page's picture list. The list is handed to the image viewer as
 * a Serializable extra, so each item is Serializable.
 */
public class ImgBean implements Serializable {
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
