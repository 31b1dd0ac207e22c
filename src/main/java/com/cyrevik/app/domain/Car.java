/*
 * Holds one vehicle listing as mutable fields with direct getters and setters. These cover route
 * endpoints, departure and posting times, region names with their ids, contact details, price,
 * sharing flags and owner details. No method validates or derives anything, and the class is
 * Serializable so a listing can be passed as a single object.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and changing
 * the fields stops serialized copies made earlier from being read.
 */
public class Car implements Serializable {
    private String   carModel;//车型
    /**
     * categoryId and publishType are both free text here; this class enforces no set of allowed
     * values.
     */
    private String    categoryId;//接送机
    private String   city;//城市市级
    /**
     * Region names and their ids are set separately, and nothing checks that an id matches its
     * name.
     */
    private String    cityId;//城市Id
    private String   describe;//说明
    private String   district;//县级
    private String   districtId;//县级id
    private String    end;//目的地名称
    private String   id;//新订单ID
    /**
     * This is the only field given a starting value, so getImgs returns an empty list rather than
     * null on a new instance; calling setImgs(null) removes that guarantee.
     */
    private List<String> imgs = new ArrayList<>();//照片
    /**
     * An int flag, so an unset instance reads 0, while the other yes/no fields in this class are
     * Strings.
     */
    private int    isCollect;//是否收藏	1：收藏 默认：0
    private String   linkMan;//联系人
    /**
     * Stored as text, so test it with "1".equals(pass) rather than by reference comparison.
     */
    private String   pass;//是否免费送往返	1：免费  默认：0
    private String   phone;//联系电话
    /**
     * Seat count and price are kept as Strings, so arithmetic on them requires parsing, which
     * throws on null or non-numeric input.
     */
    private String    places;//乘车人数
    private String   price;//车次金额
    private String  province;//城市省级
    private String   provinceId;//省级id
    private String    publishType;//用车性质
    private String    remain_yibi_num;
    private String   share_id;//被分享人ID
    /**
     * A String, so the -1 and greater-than-zero checks need an Integer.parseInt first, which fails
     * on null or non-numeric text.
     */
    private String   share_span;//分享状态	-1时不可分享，>0时为分享奖励易币
    private String         share_status;//分享奖励易币-1 不可分享 大于0 为可分享
    private String   start;//始发地名称
    /**
     * startTime and time are plain Strings, with no parsing or format rule applied here.
     */
    private String   startTime;//发车时间
    private String   time;//添加时间
    private String   top;//置顶标签	1：置顶 默认：0
    /**
     * Independent of carModel: setting one does not change the other.
     */
    private String   type;//车型
    private String   url;//url地址
    private String   userAvatar;//负责人头像
    private String      userId;//负责人ID
    private String      userName;//负责人昵称
    private String      weixin_url;//微信链接

    public String getCarModel() {
        return carModel;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live list, so adding to it changes this object's images directly.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getPass() {
        return pass;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlaces() {
        return places;
    }

    public String getPrice() {
        return price;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getPublishType() {
        return publishType;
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

    public String getStart() {
        return start;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTime() {
        return time;
    }

    public String getTop() {
        return top;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWeixin_url() {
        return weixin_url;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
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

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the default list with the caller's reference instead of copying its contents.
     */
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlaces(String places) {
        this.places = places;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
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

    public void setStart(String start) {
        this.start = start;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWeixin_url(String weixin_url) {
        this.weixin_url = weixin_url;
    }
}
