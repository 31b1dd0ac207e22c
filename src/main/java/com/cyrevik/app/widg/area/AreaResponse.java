package com.cyrevik.app.widg.area;

import java.util.List;

/**
 * Area list reply, {"code":200,"datas":[province...]}, parsed with fastjson.
 */
public class AreaResponse {

    private int code;
    private List<AreaProvince> datas;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<AreaProvince> getDatas() {
        return datas;
    }

    public void setDatas(List<AreaProvince> datas) {
        this.datas = datas;
    }
}
