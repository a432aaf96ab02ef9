/*
 * Parcelable creator for ServiceInfo.FormInfo: builds an element through its Parcel constructor
 * and allocates typed arrays of the requested size.
 */
package com.huawei.appgallery.agd.api;

import android.os.Parcel;
import android.os.Parcelable;

class FormInfoCreator implements Parcelable.Creator<ServiceInfo.FormInfo> {
    FormInfoCreator() {
    }

    @Override
    public ServiceInfo.FormInfo createFromParcel(Parcel in) {
        return new ServiceInfo.FormInfo(in);
    }

    @Override
    public ServiceInfo.FormInfo[] newArray(int size) {
        return new ServiceInfo.FormInfo[size];
    }
}
