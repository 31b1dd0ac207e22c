/*
 * Holds five text fields, departure, ordersn, paytype, price and refund_fee, each behind a plain
 * getter and setter.
 */
package com.cyrevik.app.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so changing its fields changes the computed one
 * and breaks reading older serialized copies.
 */
public class RefundTicket implements Serializable {
    private String departure;
    private String ordersn;
    private String paytype;
    /**
     * price and refund_fee are Strings, so compare them as numbers only after parsing, since "9.5"
     * sorts after "10" as text.
     */
    private String price;
    private String refund_fee;

    public String getDeparture() {
        return departure;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getPrice() {
        return price;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }
}
