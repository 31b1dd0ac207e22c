/*
 * Holds a decoded response with an integer code and a list of IndexHotList records, each a fixed
 * set of text fields for one item. Both classes only store and return what they are given, with no
 * parsing, defaults or copying, so any validation falls to the code that reads them.
 */
package com.cyrevik.app.bean;

import java.util.List;

public class IndexHot {
    /**
     * Primitive int that reads 0 until setCode runs.
     */
    private int code;
    /**
     * Null until set; the getter hands back this same list, so changes made through it affect the
     * bean.
     */
    private List<IndexHotList> datas;

    public int getCode() {
        return code;
    }

    public List<IndexHotList> getDatas() {
        return datas;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(List<IndexHotList> datas) {
        this.datas = datas;
    }

    /**
     * Non-static inner class: each instance needs an enclosing IndexHot and holds a reference to
     * it, so new IndexHotList() compiles only inside an IndexHot instance method, otherwise it
     * must be written as outer.new IndexHotList().
     */
    public class IndexHotList{
        /**
         * All fields are Strings, including addtime, page_view and remain_yibi_num, so sorting by
         * them compares text: "9" sorts after "10" unless the values are parsed to numbers first.
         */
        private String addtime;
        private String category_id;
        private String class_name;
        private String content;
        private String detail_url;
        private String id;
        private String img;
        private String page_view;
        private String remain_yibi_num;
        private String share_id;
        private String share_span;
        /**
         * share_status and share_span are free text, and no set of allowed values is enforced
         * here.
         */
        private String share_status;
        private String title;
        private String top;
        private String type;

        public String getAddtime() {
            return addtime;
        }

        public String getCategory_id() {
            return category_id;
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

        public String getTitle() {
            return title;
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

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTop(String top) {
            this.top = top;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
