/*
 * Parcels an app-delete request made of an AppID and a string-to-string map of extra parameters,
 * both appended after the RequestParams base fields. The Parcel constructor reads the values back
 * in the order writeToParcel writes them: base fields, AppID, map.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

import java.util.HashMap;
import java.util.Map;

public class AppDeleteRequestParams extends RequestParams {
    private AppID appID;
    /**
     * Stored as a HashMap because readHashMap returns a HashMap, but getParams exposes it only as
     * a Map.
     */
    private HashMap<String, String> params;

    public static final Parcelable.Creator<AppDeleteRequestParams> CREATOR = new AppDeleteRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public AppDeleteRequestParams() {
    }

    public AppDeleteRequestParams(Parcel data) {
        super(data);
        this.appID = data.readParcelable(AppID.class.getClassLoader());
        // The map is read after the AppID because writeToParcel writes it second. Reordering only
        // one side would make the reader take the wrong values.
        this.params = data.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
        dest.writeMap(this.params);
    }
}
