/*
 * Parcels an associated-app lookup holding one encryptPan string after the RequestParams base
 * fields. Instances come either from a Parcel or from the string constructor.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class GetAssociatedAppRequestParams extends RequestParams {
    private String encryptPan;

    public static final Parcelable.Creator<GetAssociatedAppRequestParams> CREATOR = new GetAssociatedAppRequestParamsCreator();

    public String getEncryptPan() {
        return encryptPan;
    }

    public void setEncryptPan(String encryptPan) {
        this.encryptPan = encryptPan;
    }

    public GetAssociatedAppRequestParams() {
    }

    public GetAssociatedAppRequestParams(Parcel data) {
        super(data);
        this.encryptPan = data.readString();
    }

    /**
     * Builds the request in code without a Parcel. The base part comes from the RequestParams
     * no-argument constructor, and the argument is stored as encryptPan.
     */
    public GetAssociatedAppRequestParams(String pan) {
        this.encryptPan = pan;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.encryptPan);
    }
}
