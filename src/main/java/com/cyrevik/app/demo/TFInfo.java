package com.cyrevik.app.demo;

/**
 * One nearby item shown as a map marker: its id and category, position, the avatar drawn into
 * the marker and the tip text under it.
 */
public class TFInfo {
    private String avatar;
    private String cate;
    private String id;
    private double lat;
    private double lon;
    private String tips;

    public String getAvatar() {
        return avatar;
    }

    public String getCate() {
        return cate;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getTips() {
        return tips;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
