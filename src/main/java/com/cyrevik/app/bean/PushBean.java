/*
 * Holds one record of text fields, two string lists and a Boolean flag, read and replaced through
 * plain getters and setters that never check, convert or copy values. It implements Serializable,
 * so an instance can be written out with Java serialization and passed whole, which works only
 * while every value it holds is itself serializable. Fields keep whatever they were last set to,
 * and any field never set stays null.
 */
package com.cyrevik.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized before the change then fail to deserialize
 * with an InvalidClassException.
 */
public class PushBean implements Serializable {
    /**
     * The adver_area* names and their *id partners are independent, so setting one never updates
     * the other.
     */
    private String adver_areac;
    private String adver_areacid;
    private String adver_areap;
    private String adver_areapid;
    private String adver_areax;
    private String adver_areaxid;
    private String adver_content;
    private String adver_detail;
    /**
     * List<String> fields are serialized as whatever List implementation is stored; an ArrayList
     * works, while a list type that is not Serializable makes writing the object throw
     * NotSerializableException.
     */
    private List<String> adver_img;
    /**
     * Boolean wrapper, not boolean, so it can be null; writing if (bean.getAdver_img_default()) on
     * an unset value unboxes null and throws NullPointerException, so compare with
     * Boolean.TRUE.equals(...) instead.
     */
    private Boolean adver_img_default;
    private String adver_memberid;
    private String adver_membername;
    private String adver_mobile;
    /**
     * adver_time is plain text; comparing two times needs parsing, since string order matches time
     * order only for fixed-width formats.
     */
    private String adver_time;
    private String class_name;
    private String is_zan;
    private String link_content;
    private String link_img;
    private String link_text;
    private String member_img;
    private String pro_name;
    /**
     * Like adver_img, stored and returned by reference, so a caller that edits the list after
     * setting it also edits this bean.
     */
    private List<String> share_member_avatar;
    private String share_span;
    private String share_status;
    /**
     * Counts such as sharelogs_count, zans and share_info_browse_count are Strings; adding to one
     * needs Integer.parseInt or similar, which throws NumberFormatException on null or non-numeric
     * text.
     */
    private String sharelogs_count;
    private String top;
    /**
     * video_content and video_thumb are separate strings, and nothing here requires the thumb to
     * be set when the content is.
     */
    private String video_content;
    private String video_thumb;
    /**
     * vuedetail and adver_detail are distinct fields with no link between them in this class.
     */
    private String vuedetail;
    private String zans;
    private String content_share;
    private String share_info_browse_count;

    public String getContent_share() {
        return content_share;
    }

    public void setContent_share(String content_share) {
        this.content_share = content_share;
    }

    public String getShare_info_browse_count() {
        return share_info_browse_count;
    }

    public void setShare_info_browse_count(String share_info_browse_count) {
        this.share_info_browse_count = share_info_browse_count;
    }

    public String getAdver_areac() {
        return adver_areac;
    }

    public void setAdver_areac(String adver_areac) {
        this.adver_areac = adver_areac;
    }

    public String getAdver_areacid() {
        return adver_areacid;
    }

    public void setAdver_areacid(String adver_areacid) {
        this.adver_areacid = adver_areacid;
    }

    public String getAdver_areap() {
        return adver_areap;
    }

    public void setAdver_areap(String adver_areap) {
        this.adver_areap = adver_areap;
    }

    public String getAdver_areapid() {
        return adver_areapid;
    }

    public void setAdver_areapid(String adver_areapid) {
        this.adver_areapid = adver_areapid;
    }

    public String getAdver_areax() {
        return adver_areax;
    }

    public void setAdver_areax(String adver_areax) {
        this.adver_areax = adver_areax;
    }

    public String getAdver_areaxid() {
        return adver_areaxid;
    }

    public void setAdver_areaxid(String adver_areaxid) {
        this.adver_areaxid = adver_areaxid;
    }

    public String getAdver_content() {
        return adver_content;
    }

    public void setAdver_content(String adver_content) {
        this.adver_content = adver_content;
    }

    public String getAdver_detail() {
        return adver_detail;
    }

    public void setAdver_detail(String adver_detail) {
        this.adver_detail = adver_detail;
    }

    public List<String> getAdver_img() {
        return adver_img;
    }

    /**
     * Stores the caller's list reference; passing null clears the images, and later reads return
     * null rather than an empty list.
     */
    public void setAdver_img(List<String> adver_img) {
        this.adver_img = adver_img;
    }

    /**
     * Returns the wrapper as stored, null included.
     */
    public Boolean getAdver_img_default() {
        return adver_img_default;
    }

    public void setAdver_img_default(Boolean adver_img_default) {
        this.adver_img_default = adver_img_default;
    }

    public String getAdver_memberid() {
        return adver_memberid;
    }

    public void setAdver_memberid(String adver_memberid) {
        this.adver_memberid = adver_memberid;
    }

    public String getAdver_membername() {
        return adver_membername;
    }

    public void setAdver_membername(String adver_membername) {
        this.adver_membername = adver_membername;
    }

    public String getAdver_mobile() {
        return adver_mobile;
    }

    public void setAdver_mobile(String adver_mobile) {
        this.adver_mobile = adver_mobile;
    }

    public String getAdver_time() {
        return adver_time;
    }

    public void setAdver_time(String adver_time) {
        this.adver_time = adver_time;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(String is_zan) {
        this.is_zan = is_zan;
    }

    public String getLink_content() {
        return link_content;
    }

    public void setLink_content(String link_content) {
        this.link_content = link_content;
    }

    public String getLink_img() {
        return link_img;
    }

    public void setLink_img(String link_img) {
        this.link_img = link_img;
    }

    public String getLink_text() {
        return link_text;
    }

    public void setLink_text(String link_text) {
        this.link_text = link_text;
    }

    public String getMember_img() {
        return member_img;
    }

    public void setMember_img(String member_img) {
        this.member_img = member_img;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public List<String> getShare_member_avatar() {
        return share_member_avatar;
    }

    public void setShare_member_avatar(List<String> share_member_avatar) {
        this.share_member_avatar = share_member_avatar;
    }

    public String getShare_span() {
        return share_span;
    }

    public void setShare_span(String share_span) {
        this.share_span = share_span;
    }

    public String getShare_status() {
        return share_status;
    }

    public void setShare_status(String share_status) {
        this.share_status = share_status;
    }

    public String getSharelogs_count() {
        return sharelogs_count;
    }

    public void setSharelogs_count(String sharelogs_count) {
        this.sharelogs_count = sharelogs_count;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getVideo_content() {
        return video_content;
    }

    public void setVideo_content(String video_content) {
        this.video_content = video_content;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public void setVideo_thumb(String video_thumb) {
        this.video_thumb = video_thumb;
    }

    public String getVuedetail() {
        return vuedetail;
    }

    public void setVuedetail(String vuedetail) {
        this.vuedetail = vuedetail;
    }

    public String getZans() {
        return zans;
    }

    public void setZans(String zans) {
        this.zans = zans;
    }
}
