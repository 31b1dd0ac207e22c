/*
 * Flat holder of twenty String fields, each with one getter and one setter; nothing is computed,
 * checked or copied, and each field stays null until its setter is called.
 */
package com.cyrevik.app.bean;

public class FxYibiBean {

    /**
     * addtime is raw text; no date parsing or format check happens here.
     */
    private String addtime;
    private String areacid;
    private String areapid;
    private String areax_name;
    private String areaxid;
    private String class_id;
    private String class_name;
    private String content;
    private String detail_url;
    private String id;
    private String img;
    private String member_img;
    private String member_name;
    /**
     * page_view is text, so comparing two values as Strings orders "10" before "9"; convert to a
     * number before sorting.
     */
    private String page_view;
    /**
     * remain_yibi_num is a String, so arithmetic needs a conversion: Integer.parseInt("5") gives
     * 5, and the same call throws NumberFormatException on null or non-digit input.
     */
    private String remain_yibi_num;
    private String share_id;
    private String share_span;
    private String share_status;
    /**
     * top, share_status and type accept any text; no set of allowed values is enforced here.
     */
    private String top;
    private String type;

    public String getAddtime() {
        return addtime;
    }

    public String getAreacid() {
        return areacid;
    }

    public String getAreapid() {
        return areapid;
    }

    public String getAreax_name() {
        return areax_name;
    }

    public String getAreaxid() {
        return areaxid;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getContent() {
        return content;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getMember_img() {
        return member_img;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getPage_view() {
        return page_view;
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

    public String getTop() {
        return top;
    }

    public String getType() {
        return type;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAreacid(String areacid) {
        this.areacid = areacid;
    }

    public void setAreapid(String areapid) {
        this.areapid = areapid;
    }

    public void setAreax_name(String areax_name) {
        this.areax_name = areax_name;
    }

    public void setAreaxid(String areaxid) {
        this.areaxid = areaxid;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMember_img(String member_img) {
        this.member_img = member_img;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setPage_view(String page_view) {
        this.page_view = page_view;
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

    public void setTop(String top) {
        this.top = top;
    }

    public void setType(String type) {
        this.type = type;
    }
}
