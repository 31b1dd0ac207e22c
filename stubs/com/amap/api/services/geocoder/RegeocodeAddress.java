// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The address of a point: province, city and district of the nearest place the backend knows, the
 * formatted address made of them and its street address, and the places within the query's radius.
 * All empty when the backend knows no place.
 */
public class RegeocodeAddress {
    private final String province, city, district, formatAddress;
    private final List<PoiItem> pois;

    RegeocodeAddress(JSONArray nearestFirst, float radius) {
        JSONObject nearest = nearestFirst.optJSONObject(0);
        if (nearest == null) {
            nearest = new JSONObject();
        }
        province = nearest.optString("province");
        city = nearest.optString("city");
        district = nearest.optString("adname");
        formatAddress = province + city + district + nearest.optString("snippet");
        pois = StandInBackend.pois(nearestFirst, radius);
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
