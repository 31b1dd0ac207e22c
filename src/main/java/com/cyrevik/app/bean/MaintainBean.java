/*
 * Holds a response made of an int code, 0 until set, and a datas string, null until set, with
 * plain accessors.
 */
package com.cyrevik.app.bean;

public class MaintainBean {

    private int code;
    private String datas;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDatas() {
        return datas;
    }

    public void setDatas(String datas) {
        this.datas = datas;
    }
}
