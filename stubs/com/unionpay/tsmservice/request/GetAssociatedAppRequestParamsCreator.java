// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class GetAssociatedAppRequestParamsCreator implements Parcelable.Creator<GetAssociatedAppRequestParams> {
    @Override
    public GetAssociatedAppRequestParams createFromParcel(Parcel in) {
        return new GetAssociatedAppRequestParams(in);
    }

    @Override
    public GetAssociatedAppRequestParams[] newArray(int size) {
        return new GetAssociatedAppRequestParams[size];
    }
}
