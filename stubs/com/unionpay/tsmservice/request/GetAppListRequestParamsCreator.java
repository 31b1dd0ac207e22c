// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetAppListRequestParamsCreator implements Parcelable.Creator<GetAppListRequestParams> {
    @Override
    public GetAppListRequestParams createFromParcel(Parcel in) {
        return new GetAppListRequestParams(in);
    }

    @Override
    public GetAppListRequestParams[] newArray(int size) {
        return new GetAppListRequestParams[size];
    }
}
