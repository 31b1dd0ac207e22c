/*
 * Holds a layered, paged listing as plain mutable objects. The outer object carries an int code
 * and one ForumindexData. That in turn carries page, page_size and total as Strings plus a List of
 * ForumindexDataList entries, and each entry may carry one Dynamiccontent. Data moves only through
 * getter and setter pairs; nothing validates, copies or computes. A reader therefore walks
 * getDatas().getData().get(i).getDynamic_content() and must check each step for null, since an
 * unset reference field stays null. The three nested types are non-static inner classes, so
 * outside code can only create them through an existing instance, as in outer.new
 * ForumindexData().
 */
package com.cyrevik.app.bean;

import java.util.List;

/**
 * Both fields start at Java defaults, code at 0 and datas at null, until the setters run; no
 * method here reads code to decide anything, so any meaning given to its values is up to callers.
 */
public class Forumindex {

    private int code;
    private ForumindexData datas;

    public int getCode() {
        return code;
    }

    public ForumindexData getDatas() {
        return datas;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(ForumindexData datas) {
        this.datas = datas;
    }



    /**
     * Twelve independent String fields, each with exactly one getter and one setter. Note that
     * image_content here is a single String, while ForumindexDataList declares a field of the same
     * name as List<String>, so values cannot be passed from one to the other without conversion.
     */
    public class Dynamiccontent{
        private String article_cover;
        private String article_text;
        private String audio_content;
        private String image_content;
        /**
         * No code here checks resource_type against which content fields are filled, so any
         * combination is accepted, including every field left null.
         */
        private String resource_type;
        private String share_content;
        private String share_id;
        private String share_image;
        private String share_url;
        private String text_content;
        private String video_content;
        private String video_thumb;

        public String getArticle_cover() {
            return article_cover;
        }

        public String getArticle_text() {
            return article_text;
        }

        public String getAudio_content() {
            return audio_content;
        }

        public String getImage_content() {
            return image_content;
        }

        public String getResource_type() {
            return resource_type;
        }

        public String getShare_content() {
            return share_content;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getShare_image() {
            return share_image;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getText_content() {
            return text_content;
        }

        public String getVideo_content() {
            return video_content;
        }

        public String getVideo_thumb() {
            return video_thumb;
        }

        public void setArticle_cover(String article_cover) {
            this.article_cover = article_cover;
        }

        public void setArticle_text(String article_text) {
            this.article_text = article_text;
        }

        public void setAudio_content(String audio_content) {
            this.audio_content = audio_content;
        }

        public void setImage_content(String image_content) {
            this.image_content = image_content;
        }

        public void setResource_type(String resource_type) {
            this.resource_type = resource_type;
        }

        public void setShare_content(String share_content) {
            this.share_content = share_content;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public void setShare_image(String share_image) {
            this.share_image = share_image;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public void setText_content(String text_content) {
            this.text_content = text_content;
        }

        public void setVideo_content(String video_content) {
            this.video_content = video_content;
        }

        public void setVideo_thumb(String video_thumb) {
            this.video_thumb = video_thumb;
        }
    }

    /**
     * Paging values are Strings, not numbers, so a caller needing arithmetic must convert them:
     * Integer.parseInt("20") gives 20, but the same call throws NumberFormatException on null or
     * non-digit text, so unset fields must be checked first.
     */
    public class ForumindexData{
        /**
         * getData returns this very list and setData stores the caller's list without copying, so
         * adding to or clearing the list on either side changes what the other side sees.
         */
        private List<ForumindexDataList> data;
        private String page;
        private String page_size;
        /**
         * Nothing ties total or page_size to data.size(); a list of 3 entries with page_size "20"
         * is accepted as is.
         */
        private String total;

        public List<ForumindexDataList> getData() {
            return data;
        }

        public String getPage() {
            return page;
        }

        public String getPage_size() {
            return page_size;
        }

        public String getTotal() {
            return total;
        }

        public void setData(List<ForumindexDataList> data) {
            this.data = data;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setPage_size(String page_size) {
            this.page_size = page_size;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }

    /**
     * One entry of the list, mixing String fields, a List of Strings, one nested Dynamiccontent
     * and one int; only is_like has a non-null starting value.
     */
    public class ForumindexDataList {
        private String area_name;
        private String cate_id;
        private String cate_name;
        private String city_name;
        /**
         * These fields are Strings even where their names suggest counts, so sorting them as text
         * puts "10" before "9"; convert them to numbers before comparing.
         */
        private String comments;
        /**
         * create_time is kept as raw text, with no parsing or format check.
         */
        private String create_time;
        private String detail_link;
        private String dynamic_collections;
        private String dynamic_likes;
        private String dynamic_page_views;
        private String dynamic_type;
        private String id;
        private String is_display_area;
        private String member_avatar;
        private String member_hxopenid;
        private String member_nickname;
        private String title;
        private String type;
        private String uid;
        /**
         * Here image_content is a List<String>, unlike the String of the same name in
         * Dynamiccontent; it is stored and returned by reference and reads as null until set.
         */
        private List<String> image_content;
        /**
         * Holds at most one Dynamiccontent; because that type is an inner class, building one
         * needs a Forumindex instance, as in outer.new Dynamiccontent().
         */
        private Dynamiccontent dynamic_content;
        /**
         * An int rather than a String, so an entry whose setter never ran reads as 0, which cannot
         * be told apart from an explicit 0.
         */
        private int is_like;

        public String getArea_name() {
            return area_name;
        }

        public String getCate_id() {
            return cate_id;
        }

        public String getCate_name() {
            return cate_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getComments() {
            return comments;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getDetail_link() {
            return detail_link;
        }

        public String getDynamic_collections() {
            return dynamic_collections;
        }

        public String getDynamic_likes() {
            return dynamic_likes;
        }

        public String getDynamic_page_views() {
            return dynamic_page_views;
        }

        public String getDynamic_type() {
            return dynamic_type;
        }

        public String getId() {
            return id;
        }

        public String getIs_display_area() {
            return is_display_area;
        }

        public String getMember_avatar() {
            return member_avatar;
        }

        public String getMember_hxopenid() {
            return member_hxopenid;
        }

        public String getMember_nickname() {
            return member_nickname;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public List<String> getImage_content() {
            return image_content;
        }

        public Dynamiccontent getDynamic_content() {
            return dynamic_content;
        }

        public int getIs_like() {
            return is_like;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public void setCate_id(String cate_id) {
            this.cate_id = cate_id;
        }

        public void setCate_name(String cate_name) {
            this.cate_name = cate_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setDetail_link(String detail_link) {
            this.detail_link = detail_link;
        }

        public void setDynamic_collections(String dynamic_collections) {
            this.dynamic_collections = dynamic_collections;
        }

        public void setDynamic_likes(String dynamic_likes) {
            this.dynamic_likes = dynamic_likes;
        }

        public void setDynamic_page_views(String dynamic_page_views) {
            this.dynamic_page_views = dynamic_page_views;
        }

        public void setDynamic_type(String dynamic_type) {
            this.dynamic_type = dynamic_type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_display_area(String is_display_area) {
            this.is_display_area = is_display_area;
        }

        public void setMember_avatar(String member_avatar) {
            this.member_avatar = member_avatar;
        }

        public void setMember_hxopenid(String member_hxopenid) {
            this.member_hxopenid = member_hxopenid;
        }

        public void setMember_nickname(String member_nickname) {
            this.member_nickname = member_nickname;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setImage_content(List<String> image_content) {
            this.image_content = image_content;
        }

        public void setDynamic_content(Dynamiccontent dynamic_content) {
            this.dynamic_content = dynamic_content;
        }

        /**
         * Any int is stored as given; no range such as 0 or 1 is enforced.
         */
        public void setIs_like(int is_like) {
            this.is_like = is_like;
        }
    }
}
