/*
 * Parcels an SMS auth-code request made of an AppID, a pan string and an msisdn string, appended
 * after the RequestParams base fields. writeToParcel and the Parcel constructor both follow the
 * order: base fields, AppID, pan, msisdn.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

public class GetSMSAuthCodeRequestParams extends RequestParams {
    private AppID appID;
    private String pan;
    private String msisdn;

    public static final Parcelable.Creator<GetSMSAuthCodeRequestParams> CREATOR = new GetSMSAuthCodeRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public GetSMSAuthCodeRequestParams() {
    }

    public GetSMSAuthCodeRequestParams(Parcel data) {
        super(data);
        // AppID's class loader lets the Parcel create the AppID object.
        this.appID = data.readParcelable(AppID.class
                .getClassLoader());
        // pan comes before msisdn on both sides. Both are plain strings, so reordering only one
        // side would silently swap them rather than fail.
        this.pan = data.readString();
        this.msisdn = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
        dest.writeString(this.pan);
        dest.writeString(this.msisdn);
    }
}
