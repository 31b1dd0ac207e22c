/*
 * Holds a decoded response with an integer code and one Banner, which carries a create_time string
 * and a list of BannerList entries made of text fields. Each class only stores and returns its
 * fields, and the nesting runs from IndexBanner to Banner to a list of BannerList.
 */
package com.cyrevik.app.bean;

import java.util.List;

public class IndexBanner {
    /**
     * Reads 0 until set, since it is a primitive int.
     */
    private int code;
    private Banner datas;

    public int getCode() {
        return code;
    }

    public Banner getDatas() {
        return datas;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(Banner datas) {
        this.datas = datas;
    }

    /**
     * Non-static inner class, so a Banner needs an enclosing IndexBanner to be created, while the
     * static BannerList has no such need.
     */
    public class Banner{
        /**
         * Kept as text; nothing here parses it or checks its format.
         */
        private String create_time;
        private List<BannerList> list;

        public String getCreate_time() {
            return create_time;
        }

        /**
         * Returns the held list itself, which is null until setList is called.
         */
        public List<BannerList> getList() {
            return list;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setList(List<BannerList> list) {
            this.list = list;
        }
    }

    /**
     * BannerList is nested in IndexBanner, not in Banner. It is static so that fastjson can create
     * it while it fills a Banner, which has no enclosing IndexBanner to give it.
     */
    public static class BannerList{
        private String icon_cate_id;
        private String icon_type;
        private String id;
        private String img;
        /**
         * is_click is a String, not a boolean, so callers compare its text rather than test it
         * directly.
         */
        private String is_click;
        private String type;
        private String url;

        public String getIcon_cate_id() {
            return icon_cate_id;
        }

        public String getIcon_type() {
            return icon_type;
        }

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getIs_click() {
            return is_click;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setIcon_cate_id(String icon_cate_id) {
            this.icon_cate_id = icon_cate_id;
        }

        public void setIcon_type(String icon_type) {
            this.icon_type = icon_type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIs_click(String is_click) {
            this.is_click = is_click;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
