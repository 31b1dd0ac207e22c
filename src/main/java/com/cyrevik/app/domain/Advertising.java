/*
 * Holds one advertisement record as plain mutable state. Each private field has a getter and
 * setter that read or assign it directly, with no checks, defaults or derived values. The class is
 * Serializable, so a whole record can be passed as one object.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field changes that identity, and serialized copies made before the change will no
 * longer deserialize.
 */
public class Advertising implements Serializable {
    private String   adver_areacid;//市id
    private String   adver_areapid;//省级id
    private String    adver_areaxid;//县级id
    private String    adver_class_name;//标签
    private String   content;//广告内容
    private String   id;//收藏id	默认：0
    private String   img;//广告图片
    /**
     * Unlike the String flags beside it, this flag is an int, so a fresh instance reads 0 until it
     * is set.
     */
    private int   isCollect;//是否收藏	1：收藏 默认：0 未收藏
    private String   name;//联系人
    private String   page_view;//广告浏览量
    private String   phone;//联系电话
    /**
     * Starts as null because nothing here creates a list, so callers must check for null before
     * iterating.
     */
    private List<String> pics;//图片详情
    private String     remain_yibi_num;//订单交易易币奖励
    private String     share_id;//被分享人ID
    /**
     * Stored as a String, so the -1 and greater-than-zero checks need a numeric parse first;
     * Integer.parseInt throws on a null or non-numeric value.
     */
    private String      share_span;//分享状态	-1时不可分享，>0时为分享奖励易币
    private String      share_status;//分享奖励易币-1 不可分享 大于0 为可分享
    /**
     * An int, so an instance whose state was never set reads 0, the same as the first listed
     * state.
     */
    private int  state;//广告状态	0:交易中 1：已完成 2：已售出 4:未通过 5：已删除
    private String      time;//添加时间
    /**
     * top and type are Strings, so compare them with "1".equals(...) rather than with == or
     * numeric parsing.
     */
    private String    top;//置顶标签	1：置顶 默认：0
    private String    type;//广告类别	0:非VIP 1:VIP
    private String     url;//url地址
    private String   userAvatar;//负责人头像
    private String     userId;//负责人ID
    private String     weixin_url;//微信链接


    public String getAdver_areacid() {
        return adver_areacid;
    }

    public String getAdver_areapid() {
        return adver_areapid;
    }

    public String getAdver_areaxid() {
        return adver_areaxid;
    }

    public String getAdver_class_name() {
        return adver_class_name;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Returns the raw int as stored; nothing here limits it to the two documented values.
     */
    public int getIsCollect() {
        return isCollect;
    }

    public String getName() {
        return name;
    }

    public String getPage_view() {
        return page_view;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through the result show
     * up in this object.
     */
    public List<String> getPics() {
        return pics;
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

    public String getWeixin_url() {
        return weixin_url;
    }

    public void setAdver_areacid(String adver_areacid) {
        this.adver_areacid = adver_areacid;
    }

    public void setAdver_areapid(String adver_areapid) {
        this.adver_areapid = adver_areapid;
    }

    public void setAdver_areaxid(String adver_areaxid) {
        this.adver_areaxid = adver_areaxid;
    }

    public void setAdver_class_name(String adver_class_name) {
        this.adver_class_name = adver_class_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage_view(String page_view) {
        this.page_view = page_view;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Keeps the caller's list reference. Serializing this object succeeds only if that list
     * implementation and its elements are serializable.
     */
    public void setPics(List<String> pics) {
        this.pics = pics;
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

    public void setWeixin_url(String weixin_url) {
        this.weixin_url = weixin_url;
    }
}
