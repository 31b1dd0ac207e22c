package com.cyrevik.app.widg.area;

/**
 * A district of the area list ("sub" of a city): its name and area code.
 */
public class AreaDistrict {

    private String name;
    private String code;

    public AreaDistrict() {
    }

    public AreaDistrict(String name, String code) {
        this.name = name;
        this.code = code;
    }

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
}
