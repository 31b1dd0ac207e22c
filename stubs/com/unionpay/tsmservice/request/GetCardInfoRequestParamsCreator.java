// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetCardInfoRequestParamsCreator implements Parcelable.Creator<GetCardInfoRequestParams> {
    @Override
    public GetCardInfoRequestParams createFromParcel(Parcel in) {
        return new GetCardInfoRequestParams(in);
    }

    @Override
    public GetCardInfoRequestParams[] newArray(int size) {
        return new GetCardInfoRequestParams[size];
    }
}
