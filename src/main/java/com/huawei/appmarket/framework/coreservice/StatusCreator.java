/*
 * Creator that the AppGalleryCallback stub uses to rebuild a Status from an incoming parcel; array
 * requests return arrays filled with nulls.
 */
package com.huawei.appmarket.framework.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

class StatusCreator implements Parcelable.Creator<Status> {

    @Override
    public Status createFromParcel(Parcel in) {
        return newStatus(in);
    }

    public Status newStatus(Parcel in) {
        return new Status(in);
    }

    @Override
    public Status[] newArray(int size) {
        return newStatusArray(size);
    }

    public Status[] newStatusArray(int size) {
        return new Status[size];
    }
}
