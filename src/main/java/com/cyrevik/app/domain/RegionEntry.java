/*
 * Region record of six fields whose natural order comes from compareTo, which looks at names only.
 * The full constructor sets all six fields in one call, and the setters change them one at a time.
 */
package com.cyrevik.app.domain;

/**
 *
 * 省市区实体
 */

public class RegionEntry implements Comparable<RegionEntry> {
    /**
     * id is a boxed Long, so unlike a primitive it can be null, and it is null after the
     * no-argument constructor.
     */
    private Long id;
    private String code;
    private String name;
    private String superior;
    private String deep;
    private String index;

    public RegionEntry() {
    }

    public RegionEntry(Long id, String code, String name, String superior, String deep, String index) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.superior = superior;
        this.deep = deep;
        this.index = index;
    }
    @Override
    public int compareTo(RegionEntry another) {
        // Delegates to String.compareTo, which orders by UTF-16 code units rather than by locale
        // rules, so "Beijing" sorts after "Anhui". A null name on either side throws
        // NullPointerException. Entries with equal names compare as 0 even when their other fields
        // differ.
        return this.name.compareTo(another.getName());
    }

    public String getCode() {
        return code;
    }

    public String getDeep() {
        return deep;
    }

    public Long getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getSuperior() {
        return superior;
    }

    public void setCode(String code1) {
        this.code = code1;
    }

    public void setDeep(String deep) {
        this.deep = deep;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuperior(String superior) {
        this.superior = superior;
    }
}
