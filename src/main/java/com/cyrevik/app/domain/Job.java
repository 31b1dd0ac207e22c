package com.cyrevik.app.domain;

import java.io.Serializable;

/**
 * One job posting, filled field by field from the job list, detail and collection responses and
 * handed between screens as a Serializable extra. The *Id fields hold the codes sent back on
 * publish; the fields without Id (and the *Temp/Stemp texts) hold what is shown. isCollect is the
 * collection id (0 when not collected).
 */
public class Job implements Serializable {
    private String boon;
    private String boonName;
    private String city;
    private String cityId;
    private int collectors;
    private String companyId;
    private String companyName;
    private String describe;
    private String district;
    private String districtId;
    private String education;
    private String educationTemp;
    private String experience;
    private String experienceTemp;
    private String id;
    private int isCollect;
    private String money;
    private String moneyStemp;
    private String name;
    private String number;
    private String phone;
    private String province;
    private String provinceId;
    private String region;
    private String status;
    private String time;
    private String type;
    private String typeId;
    private String updateTime;
    private String url;
    private String userAvatar;
    private String userID;
    private String userName;
    private int visitors;

    public String getBoon() {
        return boon;
    }

    public String getBoonName() {
        return boonName;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public int getCollectors() {
        return collectors;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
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

    public String getEducation() {
        return education;
    }

    public String getEducationTemp() {
        return educationTemp;
    }

    public String getExperience() {
        return experience;
    }

    public String getExperienceTemp() {
        return experienceTemp;
    }

    public String getId() {
        return id;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public String getMoney() {
        return money;
    }

    public String getMoneyStemp() {
        return moneyStemp;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getRegion() {
        return region;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setBoon(String boon) {
        this.boon = boon;
    }

    public void setBoonName(String boonName) {
        this.boonName = boonName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCollectors(int collectors) {
        this.collectors = collectors;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public void setEducation(String education) {
        this.education = education;
    }

    public void setEducationTemp(String educationTemp) {
        this.educationTemp = educationTemp;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setExperienceTemp(String experienceTemp) {
        this.experienceTemp = experienceTemp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMoneyStemp(String moneyStemp) {
        this.moneyStemp = moneyStemp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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
