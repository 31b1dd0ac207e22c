/*
 * Mutable holder of six strings and two ints describing one item and the section it sits in. The
 * two-argument constructor sets only id and itemName, so the other fields stay null or 0 until
 * their setters run.
 */
package com.cyrevik.app.domain;

/**
 *
 * 通用实体
 */

public class SectionItem {
    private String id ;
    private String itemName ;
    /**
     * sectionName is held apart from the int section, and nothing here keeps the two consistent.
     */
    private String sectionName ;
    private String img ;
    private String label ;
    private String url ;
    /**
     * section and type are ints defaulting to 0, so an unset value reads the same as an explicit
     * 0.
     */
    private int section ;
    private int type;

    public SectionItem() {
    }

    public SectionItem(String id, String itemName) {
        this.id = id;
        this.itemName = itemName;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }


    public String getItemName() {
        return itemName;
    }

    public String getLabel() {
        return label;
    }

    public int getSection() {
        return section;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setSectionName(String sectionName1) {
        this.sectionName = sectionName1;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
