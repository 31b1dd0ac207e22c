/*
 * Mutable holder of four strings, cate, money, finishtime and readcount, each with a getter and
 * setter and no validation; all start as null.
 */
package com.cyrevik.app.domain;

/**
 * 收益记录
 */
public class IncomeRecord {
    private String cate ;
    private String money ;
    private String finishtime;

    public String getCate() {
        return cate;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public String getMoney() {
        return money;
    }

    public String getReadcount() {
        return readcount;
    }

    /**
     * readcount is a String like the other fields, so any numeric use of it needs parsing first,
     * and getReadcount returns null until setReadcount runs.
     */
    private String readcount ;

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setReadcount(String readcount) {
        this.readcount = readcount;
    }


}
