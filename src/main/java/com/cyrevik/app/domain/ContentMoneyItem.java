/*
 * Mutable holder of three strings, desc, content and money. The one-argument constructor fills
 * only desc, so content and money stay null until their setters run.
 */
package com.cyrevik.app.domain;

public class ContentMoneyItem {
    private String desc;

    public ContentMoneyItem() {
    }

    public ContentMoneyItem(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public String getMoney() {
        return money;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    private String content ;
    /**
     * money is a String, so a caller needing a number must parse it, and no format is enforced
     * here.
     */
    private String money ;
}
