/*
 * Holds four strings, url, content, imageUrl and imgpath, stored and returned by plain accessors
 * without checks, and all null until set. Because it is Serializable and has only String fields, a
 * whole instance can be put into a Bundle or an Intent extra.
 */
package com.cyrevik.app.bean;

import java.io.Serializable;

public class AddUrlBean implements Serializable {
    private String content;
    private String imageUrl;
    private String imgpath;
    private String url;


    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgpath() {
        return imgpath;
    }
}
