/*
 * Creator paired with OpenFADetailRequest's CREATOR. createFromParcel goes through the protected
 * parcel constructor, which is reachable because both classes share a package, and newArray
 * returns an array of nulls.
 */
package com.huawei.appmarket.service.externalservice.distribution.opendetail;

import android.os.Parcel;
import android.os.Parcelable;

class OpenFADetailRequestCreator implements Parcelable.Creator<OpenFADetailRequest> {

    @Override
    public OpenFADetailRequest createFromParcel(Parcel in) {
        return newOpenFADetailRequest(in);
    }

    public OpenFADetailRequest newOpenFADetailRequest(Parcel in) {
        return new OpenFADetailRequest(in);
    }

    @Override
    public OpenFADetailRequest[] newArray(int size) {
        return newOpenFADetailRequestArray(size);
    }

    public OpenFADetailRequest[] newOpenFADetailRequestArray(int size) {
        return new OpenFADetailRequest[size];
    }
}
