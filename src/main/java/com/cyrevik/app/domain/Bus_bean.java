/*
 * Holds one coach registration's contact details, plate number and three lists of document or
 * photo references, with getters and setters that simply read or assign fields.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;
import java.util.List;

public class Bus_bean implements Serializable{
    private String coachtype;//班车类型
    /**
     * The three lists start as null and are stored by reference on set, so a caller's later change
     * to its own list shows up here. Serializing requires a serializable list type.
     */
    private List<String> license;//行驶证
    private String mobile;//联系电话
    private String name;//联系人
    private List<String> permits;//营运证
    private List<String> photos;//照片
    /**
     * Plain text; no format check is applied.
     */
    private String plates;//车牌号

    public String getCoachtype() {
        return coachtype;
    }

    public List<String> getLicense() {
        return license;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public List<String> getPermits() {
        return permits;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getPlates() {
        return plates;
    }

    public void setCoachtype(String coachtype) {
        this.coachtype = coachtype;
    }

    public void setLicense(List<String> license) {
        this.license = license;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermits(List<String> permits) {
        this.permits = permits;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }
}
