/*
 * Holds a decoded response made of an integer code and a list of HomeRollList records, each record
 * a flat set of text fields plus an untyped list under adver_img. The outer class and its inner
 * record class expose only plain getters and setters that read or replace a field, with no checks,
 * conversion or copying, so whatever a caller or a binding step puts in comes back unchanged. A
 * HomeRollList is a non-static inner class, so each one exists only together with an enclosing
 * HomeRoll instance.
 */
package com.cyrevik.app.bean;

import java.util.List;

public class HomeRoll {
    /**
     * Primitive int, so it reads 0 when nothing has set it, and a caller cannot tell an unset code
     * from an explicit 0.
     */
    private int code;
    /**
     * Stays null until setDatas is called, so readers must check for null as well as for an empty
     * list.
     */
    private List<HomeRollList> datas;
    public int getCode() {
        return code;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this object.
     */
    public List<HomeRollList> getDatas() {
        return datas;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Keeps the given reference as is, null included, so later changes to the caller's list show
     * up through getDatas.
     */
    public void setDatas(List<HomeRollList> datas) {
        this.datas = datas;
    }
    /**
     * Inner (non-static) class: creating one with new needs an enclosing HomeRoll, written
     * outer.new HomeRollList(), and each instance keeps a reference to that outer object.
     */
    public class HomeRollList {
        /**
         * Every scalar field is a String, including ones whose names suggest numbers or times such
         * as adver_price, page_view and adver_end_time, so any arithmetic or date comparison must
         * parse them first and handle null or malformed text.
         */
        private String  adc_pic	;
        private String  adc_type	;
        private String  adver_apply	;
        private String  adver_areac	;
        private String  adver_areacid	;
        /**
         * The areap, areac and areax fields each come with a matching id field; nothing here keeps
         * a name and its id in step, so setting one leaves the other unchanged.
         */
        private String  adver_areap	;
        private String  adver_areapid	;
        private String  adver_areax	;
        private String  adver_areaxid	;
        private String  adver_content	;
        private String  adver_end_time	;
        private String  adver_id	;
        private String  adver_memberid	;
        private String  adver_membername	;
        private String  adver_memhxopenid	;
        private String  adver_mobile	;
        private String  adver_price	;
        private String  adver_relationmen;
        private String  adver_result	;
        private String  adver_show	;
        private String  adver_sort	;
        private String  adver_start_time	;
        private String  adver_state	;
        private String  adver_time	;
        private String  adver_timelong	;
        private String  adver_url	;
        private String  id	;
        private String  page_view	;
        private String  share_id	;
        /**
         * top, top_timestart and top_timeend are independent strings; no code here checks that the
         * start precedes the end or that either is set when top is.
         */
        private String  top	;
        private String  top_timeend	;
        private String  top_timestart	;

        /**
         * Raw List with no element type, so the compiler checks nothing about its contents;
         * readers must cast each element and get a ClassCastException if the elements are not of
         * the type they assume.
         */
        private List adver_img;
        public String getAdc_pic() {
            return adc_pic;
        }

        public String getAdc_type() {
            return adc_type;
        }

        public String getAdver_apply() {
            return adver_apply;
        }

        public String getAdver_areac() {
            return adver_areac;
        }

        public String getAdver_areacid() {
            return adver_areacid;
        }

        public String getAdver_areap() {
            return adver_areap;
        }

        public String getAdver_areapid() {
            return adver_areapid;
        }

        public String getAdver_areax() {
            return adver_areax;
        }

        public String getAdver_areaxid() {
            return adver_areaxid;
        }

        public String getAdver_content() {
            return adver_content;
        }

        public String getAdver_end_time() {
            return adver_end_time;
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

        public String getAdver_memhxopenid() {
            return adver_memhxopenid;
        }

        public String getAdver_mobile() {
            return adver_mobile;
        }

        public String getAdver_price() {
            return adver_price;
        }

        public String getAdver_relationmen() {
            return adver_relationmen;
        }

        public String getAdver_result() {
            return adver_result;
        }

        public String getAdver_show() {
            return adver_show;
        }

        public String getAdver_sort() {
            return adver_sort;
        }

        public String getAdver_start_time() {
            return adver_start_time;
        }

        public String getAdver_state() {
            return adver_state;
        }

        public String getAdver_time() {
            return adver_time;
        }

        public String getAdver_timelong() {
            return adver_timelong;
        }

        public String getAdver_url() {
            return adver_url;
        }

        /**
         * id and adver_id are separate fields, and no setter copies one into the other.
         */
        public String getId() {
            return id;
        }

        public String getPage_view() {
            return page_view;
        }

        public String getShare_id() {
            return share_id;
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

        public void setAdc_pic(String adc_pic) {
            this.adc_pic = adc_pic;
        }

        public void setAdc_type(String adc_type) {
            this.adc_type = adc_type;
        }

        public void setAdver_apply(String adver_apply) {
            this.adver_apply = adver_apply;
        }

        public void setAdver_areac(String adver_areac) {
            this.adver_areac = adver_areac;
        }

        public void setAdver_areacid(String adver_areacid) {
            this.adver_areacid = adver_areacid;
        }

        public void setAdver_areap(String adver_areap) {
            this.adver_areap = adver_areap;
        }

        public void setAdver_areapid(String adver_areapid) {
            this.adver_areapid = adver_areapid;
        }

        public void setAdver_areax(String adver_areax) {
            this.adver_areax = adver_areax;
        }

        public void setAdver_areaxid(String adver_areaxid) {
            this.adver_areaxid = adver_areaxid;
        }

        public void setAdver_content(String adver_content) {
            this.adver_content = adver_content;
        }

        public void setAdver_end_time(String adver_end_time) {
            this.adver_end_time = adver_end_time;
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

        public void setAdver_memhxopenid(String adver_memhxopenid) {
            this.adver_memhxopenid = adver_memhxopenid;
        }

        public void setAdver_mobile(String adver_mobile) {
            this.adver_mobile = adver_mobile;
        }

        public void setAdver_price(String adver_price) {
            this.adver_price = adver_price;
        }

        public void setAdver_relationmen(String adver_relationmen) {
            this.adver_relationmen = adver_relationmen;
        }

        public void setAdver_result(String adver_result) {
            this.adver_result = adver_result;
        }

        public void setAdver_show(String adver_show) {
            this.adver_show = adver_show;
        }

        public void setAdver_sort(String adver_sort) {
            this.adver_sort = adver_sort;
        }

        public void setAdver_start_time(String adver_start_time) {
            this.adver_start_time = adver_start_time;
        }

        public void setAdver_state(String adver_state) {
            this.adver_state = adver_state;
        }

        public void setAdver_time(String adver_time) {
            this.adver_time = adver_time;
        }

        public void setAdver_timelong(String adver_timelong) {
            this.adver_timelong = adver_timelong;
        }

        public void setAdver_url(String adver_url) {
            this.adver_url = adver_url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPage_view(String page_view) {
            this.page_view = page_view;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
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

        /**
         * Returns the raw list unchecked; assigning it to a List<String> compiles only with an
         * unchecked warning, and a wrong element type surfaces later at the point of use.
         */
        public List getAdver_img() {
            return adver_img;
        }

        /**
         * Stores the reference without copying, so the bean and the caller share one list.
         */
        public void setAdver_img(List adver_img) {
            this.adver_img = adver_img;
        }
    }
}
