// Stand-in for the AMap location SDK (com.amap.api:location): the vendor's client needs its servers and a key.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix from AMapLocationClient: the device's Location, an error code and, when the option asks for
 * the address, the address fields found by android.location.Geocoder (empty when it finds none).
 */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String province = "", city = "", district = "", street = "", aoiName = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a fix; 12 without location permission; 13 when no fix came within the timeout. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** The named area the point lies in (the Geocoder's feature name). */
    public String getAoiName() {
        return aoiName;
    }
}
