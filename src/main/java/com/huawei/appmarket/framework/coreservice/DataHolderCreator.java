/*
 * Parcelable.Creator that the transport stub calls to rebuild DataHolder instances, delegating to
 * the parcel constructor or to plain array allocation.
 */
package com.huawei.appmarket.framework.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for DataHolder; the instance it builds carries only the decoded name.
 */
class DataHolderCreator implements Parcelable.Creator<DataHolder> {


        @Override
        public DataHolder createFromParcel(Parcel in) {
            return newDataHolder(in);
        }

        /**
         * The DataHolder parcel constructor is protected, but it is reachable here because both
         * classes share a package.
         */
        public DataHolder newDataHolder(Parcel in) {
            return new DataHolder(in);
        }

        @Override
        public DataHolder[] newArray(int size) {
            return newDataHolderArray(size);
        }

        public DataHolder[] newDataHolderArray(int size) {
            return new DataHolder[size];
        }
}
