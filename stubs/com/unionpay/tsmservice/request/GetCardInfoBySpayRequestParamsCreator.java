// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetCardInfoBySpayRequestParamsCreator implements Parcelable.Creator<GetCardInfoBySpayRequestParams> {
    @Override
    public GetCardInfoBySpayRequestParams createFromParcel(Parcel in) {
        return new GetCardInfoBySpayRequestParams(in);
    }

    @Override
    public GetCardInfoBySpayRequestParams[] newArray(int size) {
        return new GetCardInfoBySpayRequestParams[size];
    }
}
