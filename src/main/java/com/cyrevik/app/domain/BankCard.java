package com.cyrevik.app.domain;

import java.io.Serializable;

/**
 * One bound bank card (bind_id, bank_name, bank_card, bank_code, bank_type, images and bind time
 * from the card list), passed to the withdraw screen as a Serializable extra.
 */
public class BankCard implements Serializable {
    private String bankCode;
    private String bankUser;
    private String icoImg;
    private String id;
    private String listImg;
    private String name;
    private String number;
    private String phone;
    private String time;
    private String type;

    public String getBankCode() {
        return bankCode;
    }

    public String getBankUser() {
        return bankUser;
    }

    public String getId() {
        return id;
    }

    public String getListImg() {
        return listImg;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBankUser(String bankUser) {
        this.bankUser = bankUser;
    }

    public void setIcoImg(String icoImg) {
        this.icoImg = icoImg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListImg(String listImg) {
        this.listImg = listImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
