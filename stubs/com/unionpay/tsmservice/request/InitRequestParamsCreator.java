// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class InitRequestParamsCreator implements Parcelable.Creator<InitRequestParams> {
    @Override
    public InitRequestParams createFromParcel(Parcel in) {
        return new InitRequestParams(in);
    }

    @Override
    public InitRequestParams[] newArray(int size) {
        return new InitRequestParams[size];
    }
}
