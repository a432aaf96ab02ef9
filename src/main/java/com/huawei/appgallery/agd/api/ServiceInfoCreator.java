/*
 * Parcelable creator for ServiceInfo: builds an instance through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.huawei.appgallery.agd.api;

import android.os.Parcel;
import android.os.Parcelable;

class ServiceInfoCreator implements Parcelable.Creator<ServiceInfo> {
    ServiceInfoCreator() {
    }

    @Override
    public ServiceInfo createFromParcel(Parcel in) {
        return new ServiceInfo(in);
    }

    @Override
    public ServiceInfo[] newArray(int size) {
        return new ServiceInfo[size];
    }
}
