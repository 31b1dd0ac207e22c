// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetAppStatusRequestParamsCreator implements Parcelable.Creator<GetAppStatusRequestParams> {
    @Override
    public GetAppStatusRequestParams createFromParcel(Parcel in) {
        return new GetAppStatusRequestParams(in);
    }

    @Override
    public GetAppStatusRequestParams[] newArray(int size) {
        return new GetAppStatusRequestParams[size];
    }
}
