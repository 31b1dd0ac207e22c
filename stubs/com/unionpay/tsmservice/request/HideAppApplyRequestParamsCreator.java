// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class HideAppApplyRequestParamsCreator implements Parcelable.Creator<HideAppApplyRequestParams> {
    @Override
    public HideAppApplyRequestParams createFromParcel(Parcel in) {
        return new HideAppApplyRequestParams(in);
    }

    @Override
    public HideAppApplyRequestParams[] newArray(int size) {
        return new HideAppApplyRequestParams[size];
    }
}
