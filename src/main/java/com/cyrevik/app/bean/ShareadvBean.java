/*
 * Holds one item's data: seven strings and a list of image strings, each behind a plain getter and
 * setter pair. Nothing is validated or derived. Every field is null until its setter runs, and
 * setters keep whatever reference they receive.
 */
package com.cyrevik.app.bean;

import java.util.List;

public class ShareadvBean {

    private String share_id;
    private String member_img;
    private String member_name;
    private String class_name;
    private String share_span;
    private String content;
    /**
     * Stored as given; no URL or format check is made before it is returned.
     */
    private String detail_url;
    /**
     * setImg keeps the caller's list rather than a copy, so later edits to that list show through
     * getImg.
     */
    private List<String> img;

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getMember_img() {
        return member_img;
    }

    public void setMember_img(String member_img) {
        this.member_img = member_img;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getShare_span() {
        return share_span;
    }

    public void setShare_span(String share_span) {
        this.share_span = share_span;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }
}
