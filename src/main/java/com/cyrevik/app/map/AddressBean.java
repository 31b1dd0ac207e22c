package com.cyrevik.app.map;

import java.io.Serializable;

/**
 * A place picked on the map screen from a POI search: its coordinates, its name (title), the
 * short street text of the search result and the full address (province, city, district and
 * street). Returned to the caller as a Serializable extra.
 */
public class AddressBean implements Serializable {
    private double longitude;
    private double latitude;
    private String title;
    private String text;
    private String address;

    public AddressBean(double longitude, double latitude, String title, String text, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.text = text;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
