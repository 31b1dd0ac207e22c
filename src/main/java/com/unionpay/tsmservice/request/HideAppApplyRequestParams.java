/*
 * Parcels a hide-app-apply request holding one applyId string after the RequestParams base fields.
 * Instances come either from a Parcel or from the string constructor.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class HideAppApplyRequestParams extends RequestParams {
    private String applyId;

    public static final Parcelable.Creator<HideAppApplyRequestParams> CREATOR = new HideAppApplyRequestParamsCreator();

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public HideAppApplyRequestParams() {
    }

    public HideAppApplyRequestParams(Parcel data) {
        super(data);
        this.applyId = data.readString();
    }

    /**
     * Builds the request in code without a Parcel. The base part comes from the RequestParams
     * no-argument constructor, and only applyId is set.
     */
    public HideAppApplyRequestParams(String applyId) {
        this.applyId = applyId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.applyId);
    }
}
