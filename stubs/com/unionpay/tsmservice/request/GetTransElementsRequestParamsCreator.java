// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetTransElementsRequestParamsCreator implements Parcelable.Creator<GetTransElementsRequestParams> {
    @Override
    public GetTransElementsRequestParams createFromParcel(Parcel in) {
        return new GetTransElementsRequestParams(in);
    }

    @Override
    public GetTransElementsRequestParams[] newArray(int size) {
        return new GetTransElementsRequestParams[size];
    }
}
