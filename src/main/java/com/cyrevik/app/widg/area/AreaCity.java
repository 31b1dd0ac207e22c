package com.cyrevik.app.widg.area;

import java.util.List;

/**
 * A city of the area list with its districts in "sub".
 */
public class AreaCity {

    private String name;
    private String code;
    private List<AreaDistrict> sub;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<AreaDistrict> getSub() {
        return sub;
    }

    public void setSub(List<AreaDistrict> sub) {
        this.sub = sub;
    }
}
