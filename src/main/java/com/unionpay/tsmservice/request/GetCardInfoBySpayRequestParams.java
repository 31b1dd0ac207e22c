/*
 * Parcels a card-info request holding one Amount object after the RequestParams base fields. The
 * Amount is written with writeParcelable and read back with readParcelable.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.data.Amount;

public class GetCardInfoBySpayRequestParams extends RequestParams{
    private Amount amount;

    public static final Parcelable.Creator<GetCardInfoBySpayRequestParams> CREATOR = new GetCardInfoBySpayRequestParamsCreator();

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public GetCardInfoBySpayRequestParams() {
    }

    public GetCardInfoBySpayRequestParams(Parcel data) {
        super(data);
        // Amount's class loader is passed so the Parcel can create the Amount object. It is read
        // right after the base fields, matching writeToParcel.
        this.amount = data.readParcelable(Amount.class
                .getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.amount, flags);
    }
}
