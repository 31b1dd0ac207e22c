/*
 * Serializable record of seventeen private fields, thirteen strings and four doubles (dlat, dlng,
 * olat, olng), each exposed through a plain getter and setter. Nothing is validated or derived,
 * and values are stored exactly as set. Every field keeps its Java default, null or 0.0, until
 * assigned. All fields are strings or doubles, so an instance can pass whole through Java
 * serialization.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;

public class FreeLineBean implements Serializable {
    private String arrival;
    private String contacts;
    private String departure;
    private String destination;
    /**
     * The four double fields default to 0.0, so an unset value cannot be told apart from a real
     * 0.0 unless that is tracked elsewhere.
     */
    private double dlat;
    private double dlng;
    private String dname;
    private String dptime;
    private String duration;
    private String id;
    private double olat;
    private double olng;
    private String oname;
    private String origin;
    /**
     * price and duration are strings, so arithmetic or numeric sorting on them needs parsing
     * first; as text, "100" sorts before "20".
     */
    private String price;
    /**
     * telephone and contacts are free text, and their setters store any value, including null or
     * an empty string.
     */
    private String telephone;
    private String user_id;

    public String getArrival() {
        return this.arrival;
    }

    public String getContacts() {
        return this.contacts;
    }

    public String getDeparture() {
        return this.departure;
    }

    public String getDestination() {
        return this.destination;
    }

    public double getDlat() {
        return this.dlat;
    }

    public double getDlng() {
        return this.dlng;
    }

    public String getDname() {
        return this.dname;
    }

    public String getDptime() {
        return this.dptime;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getId() {
        return this.id;
    }

    public double getOlat() {
        return this.olat;
    }

    public double getOlng() {
        return this.olng;
    }

    public String getOname() {
        return this.oname;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getPrice() {
        return this.price;
    }

    public String getTelephone() {
        return this.telephone;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Like the other double setters, this accepts any value, including NaN or infinities, and
     * enforces no range.
     */
    public void setDlat(double dlat) {
        this.dlat = dlat;
    }

    public void setDlng(double dlng) {
        this.dlng = dlng;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setDptime(String dptime) {
        this.dptime = dptime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOlat(double olat) {
        this.olat = olat;
    }

    public void setOlng(double olng) {
        this.olng = olng;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
