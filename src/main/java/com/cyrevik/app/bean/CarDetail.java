package com.cyrevik.app.bean;

import java.util.List;

/**
 * Answer of the car-pool detail request, parsed by fastjson: {"code":200,"datas":{...}}.
 */
public class CarDetail {
    private int code;
    private Cardata datas;

    public int getCode() {
        return code;
    }

    public Cardata getDatas() {
        return datas;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(Cardata datas) {
        this.datas = datas;
    }

    /**
     * One car-pool listing. info_type "1" is a car seeking passengers, "2" a passenger seeking a
     * car; carp_type "1" is a long-distance trip, anything else a trip within the city. detail is
     * the page shown, weixin_detail the page shared. isCollect is the collection id, 0 when not
     * collected.
     */
    public static class Cardata {
        private String areax;
        private String carp_type;
        private String departure_time;
        private String destination;
        private String detail;
        private String id;
        private List<String> img;
        private String info_type;
        private int isCollect;
        private String member_img;
        private String origin;
        private String relation_phone;
        private String share_id;
        private String weixin_detail;

        public String getAreax() {
            return areax;
        }

        public String getCarp_type() {
            return carp_type;
        }

        public String getDeparture_time() {
            return departure_time;
        }

        public String getDestination() {
            return destination;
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

        public String getInfo_type() {
            return info_type;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public String getMember_img() {
            return member_img;
        }

        public String getOrigin() {
            return origin;
        }

        public String getRelation_phone() {
            return relation_phone;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getWeixin_detail() {
            return weixin_detail;
        }

        public void setAreax(String areax) {
            this.areax = areax;
        }

        public void setCarp_type(String carp_type) {
            this.carp_type = carp_type;
        }

        public void setDeparture_time(String departure_time) {
            this.departure_time = departure_time;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImg(List<String> img) {
            this.img = img;
        }

        public void setInfo_type(String info_type) {
            this.info_type = info_type;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public void setMember_img(String member_img) {
            this.member_img = member_img;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setRelation_phone(String relation_phone) {
            this.relation_phone = relation_phone;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public void setWeixin_detail(String weixin_detail) {
            this.weixin_detail = weixin_detail;
        }
    }
}
