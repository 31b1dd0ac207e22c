// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/** An amount carried inside request parcels (no caller reads or sets its contents). */
public class Amount implements Parcelable {
    public static final Parcelable.Creator<Amount> CREATOR = new Parcelable.Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel in) {
            return new Amount();
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
