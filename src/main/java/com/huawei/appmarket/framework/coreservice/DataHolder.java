/*
 * Wraps a named request with its header so both can be sent through ServiceTransport. Writing
 * produces a framed object: a header whose start position is kept, a string array of tags, three
 * tagged fields (name 1, header 2, request 3), and a footer that closes the frame. Reading on the
 * receiving side walks tagged fields up to the end offset taken from readHeader and keeps only
 * field 1. The setters must be called before writeToParcel runs.
 */
package com.huawei.appmarket.framework.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.parcel.ParcelReader;
import com.huawei.android.pushselfshow.form.ag.parcel.ParcelWriter;
import com.huawei.android.pushselfshow.form.ag.ipc.data.FormIpcData;
import com.huawei.android.pushselfshow.form.ag.ipc.data.RequestHeader;

public class DataHolder<R extends FormIpcData> implements Parcelable {

    /**
     * ServiceTransport's stub uses this creator to rebuild the holder from an incoming parcel.
     */
    public static final Creator<DataHolder> CREATOR = new DataHolderCreator();

    private RequestHeader requestHeader = null;

    private R request = null;

    private String name;

    public void setRequestHeader(RequestHeader requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setRequest(R request) {
        this.request = request;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataHolder() {
    }

    /**
     * The service side: reads the name and steps over the header and the request, so the parcel
     * is left at the end of the object.
     */
    protected DataHolder(Parcel in) {
        try {
            int end = ParcelReader.readHeader(in);
            ParcelReader.readStringMap(in);
            // Each iteration consumes one tagged field, so the loop stops once the position
            // reaches the end offset taken from the header.
            while (in.dataPosition() < end) {
                int tag = in.readInt();
                if (ParcelReader.getFieldId(tag) == 1) {
                    this.name = ParcelReader.readString(in, tag);
                } else {
                    ParcelReader.skipToEnd(in, tag);
                }
            }
        } catch (Exception e) {
            // Decoding errors are only logged; the object is returned with whatever was read, so
            // the name may be null.
            PushLog.logFault("unParcelable DataHolder failed:" + e.getMessage());
        }
    }

    public String getName() {
        return this.name;
    }

    private void writeFields(Parcel parcel, int flags) {
        ParcelWriter.writeString(parcel, 1, this.name);
        ParcelWriter.writeParcelable(parcel, 2, this.requestHeader, flags);
        // The request is cast to Parcelable, so R must also implement Parcelable at runtime;
        // otherwise the cast throws, and writeToParcel catches and logs the exception.
        ParcelWriter.writeParcelable(parcel, 3, (Parcelable) this.request, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // begin is the position later handed to writeFooter to close the frame; 20293 is the
            // same header value that OpenFADetailRequest writes.
            int begin = ParcelWriter.writeHeader(dest, 20293);
            ParcelWriter.writeStringArray(dest, getTags());
            writeFields(dest, flags);
            ParcelWriter.writeFooter(dest, begin);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller's transaction still goes ahead.
            PushLog.logFault("parcelable DataHolder failed:" + e.getMessage());
        }
    }

    private String[] getTags() {
        // The array always has exactly one slot. With no request the slot holds null; otherwise it
        // holds "mRequest|" joined to the request's canonical class name, for example "mRequest|"
        // followed by the full name of OpenFADetailRequest.
        String[] tags = new String[1];

        if (this.request != null) {
            tags[0] = "mRequest|" + this.request.getClass().getCanonicalName();
        }
        return tags;
    }
}
