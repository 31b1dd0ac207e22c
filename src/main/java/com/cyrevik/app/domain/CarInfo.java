package com.cyrevik.app.domain;

/**
 * One car make in the make list: its name, its logo URL and the sort key (initial letter) the
 * list is grouped by.
 */
public class CarInfo {
    private final String name;
    private final String logo;
    private final String sort;

    public CarInfo(String name, String logo, String sort) {
        this.name = name;
        this.logo = logo;
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getSort() {
        return sort;
    }
}
