package com.cyrevik.app.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One second-hand sale listing, filled field by field from the list, search and collection
 * responses and handed between screens as a Serializable extra. money is a boxed Float so an
 * unpriced item reads null; isCollect is the collection id (0 when not collected).
 */
public class SecondSell implements Serializable {
    private String categoryId;
    private String city;
    private String cityId;
    private String class_name;
    private int collectors;
    private String content;
    private String district;
    private String districtId;
    private String id;
    private List<String> imgs = new ArrayList<>();
    private int isCollect;
    private String linkPerson;
    private Float money;
    private String page_view;
    private String phone;
    private String province;
    private String provinceId;
    private String remain_yibi_num;
    private String share_id;
    private String share_span;
    private String share_status;
    private int state;
    private String time;
    private String title;
    private String top;
    private String type;
    private String typeId;
    private String url;
    private String userAvatar;
    private String userID;
    private String userName;
    private int visitors;

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getCollectors() {
        return collectors;
    }

    public String getContent() {
        return content;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getId() {
        return id;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public String getLinkPerson() {
        return linkPerson;
    }

    public Float getMoney() {
        return money;
    }

    public String getPage_view() {
        return page_view;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getRemain_yibi_num() {
        return remain_yibi_num;
    }

    public String getShare_id() {
        return share_id;
    }

    public String getShare_span() {
        return share_span;
    }

    public String getShare_status() {
        return share_status;
    }

    public int getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTop() {
        return top;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setCollectors(int collectors) {
        this.collectors = collectors;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setLinkPerson(String linkPerson) {
        this.linkPerson = linkPerson;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public void setPage_view(String page_view) {
        this.page_view = page_view;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setRemain_yibi_num(String remain_yibi_num) {
        this.remain_yibi_num = remain_yibi_num;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public void setShare_span(String share_span) {
        this.share_span = share_span;
    }

    public void setShare_status(String share_status) {
        this.share_status = share_status;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }
}
