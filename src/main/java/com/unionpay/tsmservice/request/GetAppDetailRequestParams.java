/*
 * Parcels an app-detail request made of an AppID and a transType string, written after the
 * RequestParams base fields. Both directions use the order: base fields, AppID, transType.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

public class GetAppDetailRequestParams extends RequestParams {
    private AppID appID;
    private String transType;

    public static final Parcelable.Creator<GetAppDetailRequestParams> CREATOR = new GetAppDetailRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public GetAppDetailRequestParams() {
    }

    public GetAppDetailRequestParams(Parcel data) {
        super(data);
        // AppID's class loader is needed to create the AppID object. transType follows it because
        // writeToParcel writes it second.
        this.appID = data.readParcelable(AppID.class
                .getClassLoader());
        this.transType = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
        dest.writeString(this.transType);
    }
}
