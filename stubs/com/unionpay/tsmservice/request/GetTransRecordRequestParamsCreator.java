// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetTransRecordRequestParamsCreator implements Parcelable.Creator<GetTransRecordRequestParams> {
    @Override
    public GetTransRecordRequestParams createFromParcel(Parcel in) {
        return new GetTransRecordRequestParams(in);
    }

    @Override
    public GetTransRecordRequestParams[] newArray(int size) {
        return new GetTransRecordRequestParams[size];
    }
}
