// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetAccountBalanceRequestParamsCreator implements Parcelable.Creator<GetAccountBalanceRequestParams> {
    @Override
    public GetAccountBalanceRequestParams createFromParcel(Parcel in) {
        return new GetAccountBalanceRequestParams(in);
    }

    @Override
    public GetAccountBalanceRequestParams[] newArray(int size) {
        return new GetAccountBalanceRequestParams[size];
    }
}
