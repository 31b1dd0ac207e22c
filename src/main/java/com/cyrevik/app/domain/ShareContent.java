/*
 * Carries the data for one share action: a link, title, text, image link and type, several
 * share-related ids and status strings, and an int forum type. Everything is set through setters
 * after construction, and no field depends on another.
 */
package com.cyrevik.app.domain;

/**
 * 分享内容实体类
 */

public class ShareContent {

    private String url;
    private String title;
    private String text;
    private String imageUrl;
    private String type;
    private String id;
    private String share_id;
    private String info_type;
    /**
     * Status is kept as a string, so checks against it must compare text rather than numbers.
     */
    private String share_status;
    private String weixin_url;//分享微信链接

    /**
     * The accessors for forumType sit above its declaration; Java allows this because field order
     * does not affect member access.
     */
    public int getForumType() {
        return forumType;
    }

    public void setForumType(int forumType) {
        this.forumType = forumType;
    }

    /**
     * Unlike the string fields, this int reads 0 rather than null when never set.
     */
    private int forumType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo_type() {
        return info_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getShare_status() {
        return share_status;
    }

    public void setShare_status(String share_status) {
        this.share_status = share_status;
    }

    public String getWeixin_url() {
        return weixin_url;
    }

    public void setWeixin_url(String weixin_url) {
        this.weixin_url = weixin_url;
    }
}
