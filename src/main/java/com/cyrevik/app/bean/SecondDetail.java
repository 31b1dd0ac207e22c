/*
 * Holds a result made of an int code and one nested SecondData record, with plain getters and
 * setters and no checks or conversions. SecondData carries one record's values: nearly all are
 * strings, plus a list of image strings and one int. Setters store what they are given, so nulls
 * and empty strings pass straight through. Getters return the stored object itself, including the
 * same List instance, never a copy. SecondData is a non-static inner class, so each instance
 * belongs to an enclosing SecondDetail and must be created from one.
 */
package com.cyrevik.app.bean;

import java.util.List;

public class SecondDetail {
    /**
     * Reads 0 until setCode runs, because int fields default to zero. Nothing in this class gives
     * any value a meaning.
     */
    private int code;

    /**
     * Null until setDatas runs, so callers of getDatas() must handle a missing record.
     */
    private SecondData datas;

    public int getCode(){
        return this.code;
    }
    public SecondData getDatas() {
        return datas;
    }

    public void setCode(int code){
        this.code = code;
    }
    public void setDatas(SecondData datas) {
        this.datas = datas;
    }

    /**
     * Non-static, so it is built as outer.new SecondData() and keeps a hidden reference to that
     * SecondDetail for its whole life.
     */
    public class SecondData {
        private String cate_id;

        private String memhxopenid;

        private String cate_name;

        /**
         * The only list field. setImg keeps the caller's list as it is and getImg hands back that
         * same list, so a change made through either side is seen by both. It is null until set.
         */
        private List<String> img;

        private String relation_name;

        /**
         * Stored as text independent of top_timestart; nothing checks the format or that one comes
         * before the other.
         */
        private String top_timeend;

        private String content_share;

        private String detail;

        private String status;

        /**
         * Kept as free text; no digit or length check is made.
         */
        private String relation_phone;

        private String member_name;

        private String areaxid;

        private String areap;

        /**
         * A String rather than a number, so any arithmetic or comparison needs the caller to parse
         * it first, handling null or non-numeric text.
         */
        private String price;

        private String member_id;

        /**
         * Also kept as text, so a count held here cannot be incremented without parsing.
         */
        private String page_view;

        /**
         * Like addtime, stored exactly as received with no format enforced.
         */
        private String updatetime;

        private String addtime;

        private String vuedetail;

        private String areax;

        private String class_id;

        private String class_name;

        private String areapid;

        private String areac;

        private String weixin_detail;

        private String areacid;

        private String share_id;

        private String top;

        private String share_status;

        private String top_timestart;

        private String title;

        /**
         * The only primitive in SecondData, so it can never be null. An unset value reads as 0,
         * the same as an explicit 0.
         */
        private int is_collect;

        /**
         * The identifier is a String, so equality checks must use equals, not ==.
         */
        private String id;

        private String content;

        private String member_img;

        /**
         * All getters below return their field unchanged; nothing here is derived or computed from
         * other fields.
         */
        public String getAddtime() {
            return addtime;
        }

        public String getMemhxopenid() {
            return memhxopenid;
        }

        public String getAreac() {
            return areac;
        }

        public String getAreacid() {
            return areacid;
        }

        public String getAreap() {
            return areap;
        }

        public String getAreapid() {
            return areapid;
        }

        public String getAreax() {
            return areax;
        }

        public String getAreaxid() {
            return areaxid;
        }

        public String getCate_id() {
            return cate_id;
        }

        public String getCate_name() {
            return cate_name;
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

        public String getContent_share() {
            return content_share;
        }

        public String getDetail() {
            return detail;
        }

        public String getId() {
            return id;
        }

        public List<String> getImg() {
            return img;
        }

        /**
         * Returns 0 when setIs_collect was never called, since the field is a primitive int.
         */
        public int getIs_collect() {
            return is_collect;
        }

        public String getMember_id() {
            return member_id;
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

        public String getPrice() {
            return price;
        }

        public String getRelation_name() {
            return relation_name;
        }

        public String getRelation_phone() {
            return relation_phone;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getShare_status() {
            return share_status;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getTop() {
            return top;
        }

        public String getTop_timeend() {
            return top_timeend;
        }

        public String getTop_timestart() {
            return top_timestart;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public String getVuedetail() {
            return vuedetail;
        }

        public String getWeixin_detail() {
            return weixin_detail;
        }

        /**
         * All setters below assign directly with no validation, trimming or null check. The last
         * call to a setter wins.
         */
        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setMemhxopenid(String memhxopenid) {
            this.memhxopenid = memhxopenid;
        }

        public void setAreac(String areac) {
            this.areac = areac;
        }

        public void setAreacid(String areacid) {
            this.areacid = areacid;
        }

        public void setAreap(String areap) {
            this.areap = areap;
        }

        public void setAreapid(String areapid) {
            this.areapid = areapid;
        }

        public void setAreax(String areax) {
            this.areax = areax;
        }

        public void setAreaxid(String areaxid) {
            this.areaxid = areaxid;
        }

        public void setCate_id(String cate_id) {
            this.cate_id = cate_id;
        }

        public void setCate_name(String cate_name) {
            this.cate_name = cate_name;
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

        public void setContent_share(String content_share) {
            this.content_share = content_share;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Stores the reference, not a copy, so later edits to the passed list change this record
         * too.
         */
        public void setImg(List<String> img) {
            this.img = img;
        }

        public void setIs_collect(int is_collect) {
            this.is_collect = is_collect;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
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

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRelation_name(String relation_name) {
            this.relation_name = relation_name;
        }

        public void setRelation_phone(String relation_phone) {
            this.relation_phone = relation_phone;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public void setShare_status(String share_status) {
            this.share_status = share_status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTop(String top) {
            this.top = top;
        }

        public void setTop_timeend(String top_timeend) {
            this.top_timeend = top_timeend;
        }

        public void setTop_timestart(String top_timestart) {
            this.top_timestart = top_timestart;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public void setVuedetail(String vuedetail) {
            this.vuedetail = vuedetail;
        }

        public void setWeixin_detail(String weixin_detail) {
            this.weixin_detail = weixin_detail;
        }
    }
}
