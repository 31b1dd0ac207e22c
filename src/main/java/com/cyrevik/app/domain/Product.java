/*
 * Simple product record whose six string fields are filled through setters and read back
 * unchanged; no field is validated or converted.
 */
package com.cyrevik.app.domain;

/**
 * 商品实体类
 */

public class Product {

    /**
     * id:商品Id
     * name:商品名称
     * price:价格
     * number:数量
     * share_yibi_id:商品分享药币信息
     * yibi_num分享药币数字
     */
    private String id;
    private String name;
    /**
     * Price and the quantity below are strings, so any arithmetic on them needs parsing by the
     * caller, which must also cope with null or non-numeric text.
     */
    private String price;
    private String number;
    private String share_yibi_id;
    private String yibi_num;


    /**
     * Each getter returns null until the matching setter runs, since no constructor sets fields.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }

    public String getShare_yibi_id() {
        return share_yibi_id;
    }

    public String getYibi_num() {
        return yibi_num;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShare_yibi_id(String share_yibi_id) {
        this.share_yibi_id = share_yibi_id;
    }

    public void setYibi_num(String yibi_num) {
        this.yibi_num = yibi_num;
    }
}
