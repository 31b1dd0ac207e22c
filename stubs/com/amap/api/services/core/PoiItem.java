// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.core;

import org.json.JSONObject;

/** A place from the stand-in backend's "pois" records (fields listed in StandInBackend). */
public class PoiItem {
    private final String title, snippet, provinceName, cityName, adName, businessArea;
    private final LatLonPoint point;

    PoiItem(JSONObject record) {
        title = record.optString("title");
        snippet = record.optString("snippet");
        provinceName = record.optString("province");
        cityName = record.optString("city");
        adName = record.optString("adname");
        businessArea = record.optString("business_area");
        point = new LatLonPoint(record.optDouble("lat"), record.optDouble("lng"));
    }

    public String getTitle() {
        return title;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
