/*
 * Parcels an open-channel request holding one appAID string after the RequestParams base fields.
 * Instances come either from a Parcel or from the string constructor.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenChannelRequestParams extends RequestParams {
    private String appAID;

    public static final Parcelable.Creator<OpenChannelRequestParams> CREATOR = new OpenChannelRequestParamsCreator();

    public String getAppAID() {
        return appAID;
    }

    public void setAppAID(String appAID) {
        this.appAID = appAID;
    }

    public OpenChannelRequestParams() {
    }

    public OpenChannelRequestParams(Parcel data) {
        super(data);
        this.appAID = data.readString();
    }

    /**
     * Builds the request in code without a Parcel. The base part comes from the RequestParams
     * no-argument constructor, and only appAID is set.
     */
    public OpenChannelRequestParams(String appAID) {
        this.appAID = appAID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.appAID);
    }
}
