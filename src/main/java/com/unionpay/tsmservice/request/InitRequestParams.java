/*
 * Parcels an init request holding one signature string after the RequestParams base fields.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class InitRequestParams extends RequestParams {
    /**
     * Starts as an empty string, not null, for instances built in code. The Parcel constructor
     * overwrites it with whatever was written.
     */
    private String signature = "";

    public static final Parcelable.Creator<InitRequestParams> CREATOR = new InitRequestParamsCreator();

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public InitRequestParams() {
    }

    public InitRequestParams(Parcel data) {
        super(data);
        this.signature = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.signature);
    }
}
