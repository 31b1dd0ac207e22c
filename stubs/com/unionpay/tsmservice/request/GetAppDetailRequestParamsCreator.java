// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetAppDetailRequestParamsCreator implements Parcelable.Creator<GetAppDetailRequestParams> {
    @Override
    public GetAppDetailRequestParams createFromParcel(Parcel in) {
        return new GetAppDetailRequestParams(in);
    }

    @Override
    public GetAppDetailRequestParams[] newArray(int size) {
        return new GetAppDetailRequestParams[size];
    }
}
