package com.huawei.android.pushselfshow.form.ag.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.pushselfshow.form.ag.parcel.ParcelWriter;

/**
 * Header field of a DataHolder. The fields the market expects in it are not known here, so it goes
 * out as an empty object: the object header and an empty tag array.
 */
public class RequestHeader implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // 20293 is 0x4F45, the object id that ParcelWriter documents.
        int start = ParcelWriter.writeHeader(parcel, 20293);
        ParcelWriter.writeStringArray(parcel, new String[0]);
        // Back-fills the object size once the empty tag array is written.
        ParcelWriter.writeFooter(parcel, start);
    }
}
