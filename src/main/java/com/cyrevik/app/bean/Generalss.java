/*
 * Wraps one detail record: the outer object holds an int code and a GeneralDetail. GeneralDetail's
 * thirty-eight fields have the same names and types as those of Generalbean. The two types are
 * unrelated, and no method here converts one into the other, so moving data between them means
 * copying field by field through the getters and setters. GeneralDetail is a non-static inner
 * class, so outside code can only create one through a Generalss instance, as in outer.new
 * GeneralDetail(). Each GeneralDetail also keeps a reference to that enclosing object.
 */
package com.cyrevik.app.bean;

import java.util.List;

public class Generalss {

    /**
     * code starts at 0 and datas at null; nothing here reads code, so any check on its value
     * belongs to callers, who should also test datas for null before use.
     */
    private int code;
    private GeneralDetail datas;

    public int getCode() {
        return code;
    }

    public GeneralDetail getDatas() {
        return datas;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(GeneralDetail datas) {
        this.datas = datas;
    }


    /**
     * Every field starts null except is_collect, which starts at 0; no accessor checks, converts
     * or copies anything, so a getter returns exactly what its setter last stored.
     */
    public  class GeneralDetail {

        private String member_img;
        private String share_id;
        private String category_id;
        private String title;
        /**
         * img holds the list reference itself, so edits made to it by whoever supplied or fetched
         * it are shared with this object.
         */
        private List<String> img;
        private String detail;
        private String addtime;
        private String top;
        /**
         * top_timestart and top_timeend are independent texts; nothing ensures the start precedes
         * the end or that top agrees with them.
         */
        private String top_timestart;
        private String top_timeend;
        /**
         * page_view is text, so sorting by it as a String puts "100" before "99"; parse it first.
         */
        private String page_view;
        private String sort;
        /**
         * The id fields areacid, areapid and areaxid are separate from the name fields areac,
         * areap and areax; updating an id never changes any name, so callers must keep the pairs
         * consistent themselves.
         */
        private String areacid;
        private String areapid;
        /**
         * Coordinates are Strings: Double.parseDouble("120.5") gives 120.5, and a null or
         * non-numeric value makes that call throw, so check before converting.
         */
        private String latitude;
        private String longitude;
        private String weixin_detail;
        private String content;
        private String status;
        private String update_time;
        private String member_id;
        private String member_name;
        private String class_id;
        private String class_name;
        private String memhxopenid;
        private String detail_address;
        private String share_status;
        private String relation_name;
        private String relation_phone;
        private String content_share;
        private String category_name;
        private String id;
        private String areaxid;
        /**
         * Being an int, is_collect reads as 0 when never set, indistinguishable from an explicit
         * 0.
         */
        private int is_collect;
        private String vuedetail;
        private String areac;
        private String areap;
        private String areax;

        public String getAreac() {
            return areac;
        }

        public String getAreap() {
            return areap;
        }

        public String getAreax() {
            return areax;
        }


        public void setAreac(String areac) {
            this.areac = areac;
        }

        public void setAreap(String areap) {
            this.areap = areap;
        }

        public void setAreax(String areax) {
            this.areax = areax;
        }
        public String getMember_img() {
            return member_img;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getCategory_id() {
            return category_id;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getImg() {
            return img;
        }

        public String getDetail() {
            return detail;
        }

        public String getAddtime() {
            return addtime;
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

        public String getPage_view() {
            return page_view;
        }

        public String getSort() {
            return sort;
        }

        public String getAreacid() {
            return areacid;
        }

        public String getAreapid() {
            return areapid;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getWeixin_detail() {
            return weixin_detail;
        }

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getMember_name() {
            return member_name;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getMemhxopenid() {
            return memhxopenid;
        }

        public String getDetail_address() {
            return detail_address;
        }

        public String getShare_status() {
            return share_status;
        }

        public String getRelation_name() {
            return relation_name;
        }

        public String getRelation_phone() {
            return relation_phone;
        }

        public String getContent_share() {
            return content_share;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getId() {
            return id;
        }

        public String getAreaxid() {
            return areaxid;
        }

        public int getIs_collect() {
            return is_collect;
        }

        public String getVuedetail() {
            return vuedetail;
        }

        public void setMember_img(String member_img) {
            this.member_img = member_img;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The caller's list is stored without a copy or null check, so getImg may return null and
         * later edits to the passed list are visible here.
         */
        public void setImg(List<String> img) {
            this.img = img;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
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

        public void setPage_view(String page_view) {
            this.page_view = page_view;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setAreacid(String areacid) {
            this.areacid = areacid;
        }

        public void setAreapid(String areapid) {
            this.areapid = areapid;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setWeixin_detail(String weixin_detail) {
            this.weixin_detail = weixin_detail;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public void setMemhxopenid(String memhxopenid) {
            this.memhxopenid = memhxopenid;
        }

        public void setDetail_address(String detail_address) {
            this.detail_address = detail_address;
        }

        public void setShare_status(String share_status) {
            this.share_status = share_status;
        }

        public void setRelation_name(String relation_name) {
            this.relation_name = relation_name;
        }

        public void setRelation_phone(String relation_phone) {
            this.relation_phone = relation_phone;
        }

        public void setContent_share(String content_share) {
            this.content_share = content_share;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAreaxid(String areaxid) {
            this.areaxid = areaxid;
        }

        /**
         * Any int is stored unchanged; no range such as 0 or 1 is enforced.
         */
        public void setIs_collect(int is_collect) {
            this.is_collect = is_collect;
        }

        public void setVuedetail(String vuedetail) {
            this.vuedetail = vuedetail;
        }
    }
}
