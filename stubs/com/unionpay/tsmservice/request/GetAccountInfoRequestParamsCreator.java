// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetAccountInfoRequestParamsCreator implements Parcelable.Creator<GetAccountInfoRequestParams> {
    @Override
    public GetAccountInfoRequestParams createFromParcel(Parcel in) {
        return new GetAccountInfoRequestParams(in);
    }

    @Override
    public GetAccountInfoRequestParams[] newArray(int size) {
        return new GetAccountInfoRequestParams[size];
    }
}
