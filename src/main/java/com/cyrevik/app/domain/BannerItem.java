/*
 * Mutable holder for one banner entry with eight private fields, each read and written only
 * through its own getter and setter. Nothing is validated, and unset fields keep Java defaults:
 * null for strings, 0 for the two ints.
 */
package com.cyrevik.app.domain;

public class BannerItem {
    private String id;
    private String imageUrl;
    private String url;
    private String tips;
    /**
     * type is a plain int with no range check, so any value passed to setType is kept.
     */
    private int type;
    private String generalId;
    private String modelType;
    /**
     * isClick is an int rather than a boolean; it starts at 0, and setIsClick stores any value,
     * not just 0 or 1.
     */
    private int isClick;

    public String getGeneralId() {
        return generalId;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsClick() {
        return isClick;
    }

    public String getModelType() {
        return modelType;
    }

    public String getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setGeneralId(String generalId) {
        this.generalId = generalId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public void setTips(String tips1) {
        this.tips = tips1;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
