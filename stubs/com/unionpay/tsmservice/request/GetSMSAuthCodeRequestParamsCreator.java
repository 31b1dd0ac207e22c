// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetSMSAuthCodeRequestParamsCreator implements Parcelable.Creator<GetSMSAuthCodeRequestParams> {
    @Override
    public GetSMSAuthCodeRequestParams createFromParcel(Parcel in) {
        return new GetSMSAuthCodeRequestParams(in);
    }

    @Override
    public GetSMSAuthCodeRequestParams[] newArray(int size) {
        return new GetSMSAuthCodeRequestParams[size];
    }
}
