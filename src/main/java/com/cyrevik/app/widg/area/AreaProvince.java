package com.cyrevik.app.widg.area;

import java.util.List;

/**
 * A province of the area list with its cities in "sub".
 */
public class AreaProvince {

    private String name;
    private String code;
    private List<AreaCity> sub;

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

    public List<AreaCity> getSub() {
        return sub;
    }

    public void setSub(List<AreaCity> sub) {
        this.sub = sub;
    }
}
