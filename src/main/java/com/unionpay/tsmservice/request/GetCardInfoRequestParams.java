/*
 * Parcels a card-info request carrying an array of appAID strings after the RequestParams base
 * fields.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class GetCardInfoRequestParams extends RequestParams implements Parcelable {
    private String[] appAID;

    public static final Parcelable.Creator<GetCardInfoRequestParams> CREATOR = new GetCardInfoRequestParamsCreator();

    public String[] getAppAID() {
        return appAID;
    }

    public void setAppAID(String[] appAID) {
        this.appAID = appAID;
    }

    public GetCardInfoRequestParams() {
    }

    public GetCardInfoRequestParams(Parcel data) {
        super(data);
        // createStringArray builds a new array from the length-prefixed data that writeStringArray
        // wrote.
        this.appAID = data.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(this.appAID);
    }
}
