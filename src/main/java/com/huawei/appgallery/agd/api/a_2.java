package com.huawei.appgallery.agd.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ServiceInfo, used by the CREATOR field; reading goes through the empty
 * parcel constructor.
 */
class a_2 implements Parcelable.Creator<ServiceInfo> {
    a_2() {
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
