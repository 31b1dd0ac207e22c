/*
 * Mutable holder of four strings, id, price, duration and create_time, with a getter and setter
 * for each; values are stored as given and start as null.
 */
package com.cyrevik.app.domain;

public class PriceItem {



    private String id ;
    /**
     * price and duration are text, so sorting by them compares characters, not amounts: "100"
     * sorts before "20" because '1' precedes '2'.
     */
    private String price ;
    private String duration ;

    public String getCreate_time() {
        return create_time;
    }

    private String create_time ;

    public String getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
