/*
 * Holds a response made of an int code and one AdverData record. Every field of that record is a
 * String except the int is_collect and the adver_img list of strings. AdverData is a non-static
 * inner class, so each record is tied to an enclosing AdverDetail and outside code must create it
 * through one. Setters store values as given and getters return them as stored, with no parsing,
 * validation or copying, so turning any text value into a number or a date is left to the caller.
 */
package com.cyrevik.app.bean;

import java.util.List;

public class AdverDetail {

    /**
     * Primitive int, so it reads 0 when never set; a caller cannot tell a missing code from an
     * explicit 0.
     */
    private int code;

    /**
     * Null until setDatas is called, and getDatas returns this same reference, so a chained call
     * such as getDatas().getAdver_id() throws NullPointerException when no record was set.
     */
    private AdverData datas;

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(AdverData datas) {
        this.datas = datas;
    }

    public int getCode() {
        return code;
    }

    public AdverData getDatas() {
        return datas;
    }

    /**
     * Has the same field names and types as AdverDetailBean, adver_img list included. Because it
     * is not static, each instance keeps a hidden reference to its enclosing AdverDetail, and code
     * outside must write outer.new AdverData() to build one.
     */
    public class AdverData {
        private String id;
        /**
         * id and adver_id are two separate strings; nothing here keeps them equal or otherwise
         * related.
         */
        private String adver_id;
        private String adver_memberid;
        private String adver_membername;
        private String adver_time;
        private String adver_state;
        private String adver_result;
        /**
         * adver_start_time and adver_end_time are independent strings; nothing here parses them or
         * checks their order, so a caller comparing them must parse both first.
         */
        private String adver_start_time;
        /**
         * Also plain text, and nothing recomputes it when adver_start_time or adver_end_time
         * changes, so the three can disagree unless callers set them together.
         */
        private String adver_timelong;
        private String adver_content;
        private String adver_end_time;
        /**
         * Text, not a number: a value such as "12.50" stays "12.50", and any arithmetic needs
         * parsing by the caller.
         */
        private String adver_price;
        private String adc_type;
        private String adver_apply;
        private String adver_detail;
        private String adver_url;
        private String adver_class_name;
        private String member_img;
        private String adver_mobile;
        private String vuedetail;
        private String adver_sort;
        private String adver_show;
        private String detail;
        /**
         * top, top_timestart and top_timeend are three plain strings; no code here links top to
         * the two time fields.
         */
        private String top;
        private String top_timestart;
        private String top_timeend;
        private String share_id;
        private String weixin_detail;
        private String weixin_url;
        private String content_share;
        private String share_status;
        /**
         * page_view, like vuedetail and adver_sort, is text, so a value of "15" must be parsed
         * before it can be incremented or compared numerically.
         */
        private String page_view;
        /**
         * The only primitive among the record's fields, so it defaults to 0 when never set, while
         * the String fields default to null.
         */
        private int is_collect;
        /**
         * adver_areap, adver_areac and adver_areax each have a matching field ending in id; each
         * pair is stored separately, so changing one half leaves the other as it was.
         */
        private String adver_areap;
        private String adver_areac;
        private String adver_areax;
        private String adver_areapid;
        private String adver_areacid;
        private String adver_areaxid;
        private String adver_memhxopenid;
        /**
         * 关联人名称
         */
        private String adver_relationmen;

        /**
         * Every setter in this record stores its argument as given, null included, with no check
         * or conversion.
         */
        public void setId(String id) {
            this.id = id;
        }

        public void setAdver_id(String adver_id) {
            this.adver_id = adver_id;
        }

        public void setAdver_memberid(String adver_memberid) {
            this.adver_memberid = adver_memberid;
        }

        public void setAdver_membername(String adver_membername) {
            this.adver_membername = adver_membername;
        }

        public void setAdver_time(String adver_time) {
            this.adver_time = adver_time;
        }

        public void setAdver_state(String adver_state) {
            this.adver_state = adver_state;
        }

        public void setAdver_result(String adver_result) {
            this.adver_result = adver_result;
        }

        public void setAdver_start_time(String adver_start_time) {
            this.adver_start_time = adver_start_time;
        }

        public void setAdver_timelong(String adver_timelong) {
            this.adver_timelong = adver_timelong;
        }

        public void setAdver_content(String adver_content) {
            this.adver_content = adver_content;
        }

        public void setAdver_end_time(String adver_end_time) {
            this.adver_end_time = adver_end_time;
        }

        public void setAdver_price(String adver_price) {
            this.adver_price = adver_price;
        }

        public void setAdc_type(String adc_type) {
            this.adc_type = adc_type;
        }

        public void setAdver_apply(String adver_apply) {
            this.adver_apply = adver_apply;
        }

        public void setAdver_detail(String adver_detail) {
            this.adver_detail = adver_detail;
        }

        public void setAdver_url(String adver_url) {
            this.adver_url = adver_url;
        }

        public void setAdver_class_name(String adver_class_name) {
            this.adver_class_name = adver_class_name;
        }

        public void setMember_img(String member_img) {
            this.member_img = member_img;
        }

        public void setAdver_mobile(String adver_mobile) {
            this.adver_mobile = adver_mobile;
        }

        public void setVuedetail(String vuedetail) {
            this.vuedetail = vuedetail;
        }

        public void setAdver_sort(String adver_sort) {
            this.adver_sort = adver_sort;
        }

        public void setAdver_show(String adver_show) {
            this.adver_show = adver_show;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setTop(String top) {
            this.top = top;
        }

        public void setTop_timestart(String top_timestart) {
            this.top_timestart = top_timestart;
        }

        public void setTop_timeend(String top_timeend) {
            this.top_timeend = top_timeend;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public void setWeixin_detail(String weixin_detail) {
            this.weixin_detail = weixin_detail;
        }

        public void setWeixin_url(String weixin_url) {
            this.weixin_url = weixin_url;
        }

        public void setContent_share(String content_share) {
            this.content_share = content_share;
        }

        public void setShare_status(String share_status) {
            this.share_status = share_status;
        }

        public void setPage_view(String page_view) {
            this.page_view = page_view;
        }

        public void setIs_collect(int is_collect) {
            this.is_collect = is_collect;
        }

        public void setAdver_areap(String adver_areap) {
            this.adver_areap = adver_areap;
        }

        public void setAdver_areac(String adver_areac) {
            this.adver_areac = adver_areac;
        }

        public void setAdver_areax(String adver_areax) {
            this.adver_areax = adver_areax;
        }

        public void setAdver_areapid(String adver_areapid) {
            this.adver_areapid = adver_areapid;
        }

        public void setAdver_areacid(String adver_areacid) {
            this.adver_areacid = adver_areacid;
        }

        public void setAdver_areaxid(String adver_areaxid) {
            this.adver_areaxid = adver_areaxid;
        }

        public void setAdver_memhxopenid(String adver_memhxopenid) {
            this.adver_memhxopenid = adver_memhxopenid;
        }

        public void setAdver_relationmen(String adver_relationmen) {
            this.adver_relationmen = adver_relationmen;
        }

        /**
         * Every getter in this record returns the stored value unchanged; the String fields read
         * null until their setter has run.
         */
        public String getId() {
            return id;
        }

        public String getAdver_id() {
            return adver_id;
        }

        public String getAdver_memberid() {
            return adver_memberid;
        }

        public String getAdver_membername() {
            return adver_membername;
        }

        public String getAdver_time() {
            return adver_time;
        }

        public String getAdver_state() {
            return adver_state;
        }

        public String getAdver_result() {
            return adver_result;
        }

        public String getAdver_start_time() {
            return adver_start_time;
        }

        public String getAdver_timelong() {
            return adver_timelong;
        }

        public String getAdver_content() {
            return adver_content;
        }

        public String getAdver_end_time() {
            return adver_end_time;
        }

        public String getAdver_price() {
            return adver_price;
        }

        public String getAdc_type() {
            return adc_type;
        }

        public String getAdver_apply() {
            return adver_apply;
        }

        public String getAdver_detail() {
            return adver_detail;
        }

        public String getAdver_url() {
            return adver_url;
        }

        public String getAdver_class_name() {
            return adver_class_name;
        }

        public String getMember_img() {
            return member_img;
        }

        public String getAdver_mobile() {
            return adver_mobile;
        }

        public String getVuedetail() {
            return vuedetail;
        }

        public String getAdver_sort() {
            return adver_sort;
        }

        public String getAdver_show() {
            return adver_show;
        }

        public String getDetail() {
            return detail;
        }

        public String getTop() {
            return top;
        }

        public String getTop_timestart() {
            return top_timestart;
        }

        public String getTop_timeend() {
            return top_timeend;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getWeixin_detail() {
            return weixin_detail;
        }

        public String getWeixin_url() {
            return weixin_url;
        }

        public String getContent_share() {
            return content_share;
        }

        public String getShare_status() {
            return share_status;
        }

        public String getPage_view() {
            return page_view;
        }

        public int getIs_collect() {
            return is_collect;
        }

        public String getAdver_areap() {
            return adver_areap;
        }

        public String getAdver_areac() {
            return adver_areac;
        }

        public String getAdver_areax() {
            return adver_areax;
        }

        public String getAdver_areapid() {
            return adver_areapid;
        }

        public String getAdver_areacid() {
            return adver_areacid;
        }

        public String getAdver_areaxid() {
            return adver_areaxid;
        }

        public String getAdver_memhxopenid() {
            return adver_memhxopenid;
        }

        public String getAdver_relationmen() {
            return adver_relationmen;
        }

        /**
         * Declared after the accessors but still an instance field of AdverData; like the other
         * fields it stays null until setAdver_img is called.
         */
        private List<String> adver_img;

        public void setAdver_img(List<String> adver_img) {
            this.adver_img = adver_img;
        }

        /**
         * Returns the stored list itself rather than a copy, so adding or removing entries through
         * the result changes this record.
         */
        public List<String> getAdver_img() {
            return adver_img;
        }
    }
}
