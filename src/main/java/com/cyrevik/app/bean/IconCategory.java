package com.cyrevik.app.bean;

import java.util.List;

/**
 * Answer of home/getIconCategory, parsed by fastjson: {"code":200,"datas":{"create_time":..,
 * "list":[category, ...]}}. Each category carries its child categories in child_list.
 */
public class IconCategory {
    private int code;
    private Datas datas;

    public int getCode() {
        return code;
    }

    public Datas getDatas() {
        return datas;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(Datas datas) {
        this.datas = datas;
    }

    /** The datas object: the time the list was last changed and the top-level categories. */
    public static class Datas {
        private String create_time;
        private List<Category> list;

        public String getCreate_time() {
            return create_time;
        }

        public List<Category> getList() {
            return list;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setList(List<Category> list) {
            this.list = list;
        }
    }

    /** A top-level category; type picks the kind of screen it opens, url and yname its page. */
    public static class Category {
        private List<Child> child_list;
        private String id;
        private String img;
        private String title;
        private String type;
        private String url;
        private String yname;

        public List<Child> getChild_list() {
            return child_list;
        }

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getYname() {
            return yname;
        }

        public void setChild_list(List<Child> child_list) {
            this.child_list = child_list;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setYname(String yname) {
            this.yname = yname;
        }
    }

    /** A child category under the category named by parent_id. */
    public static class Child {
        private String id;
        private String img;
        private String parent_id;
        private String title;
        private String type;
        private String url;
        private String yname;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getParent_id() {
            return parent_id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getYname() {
            return yname;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setYname(String yname) {
            this.yname = yname;
        }
    }
}
