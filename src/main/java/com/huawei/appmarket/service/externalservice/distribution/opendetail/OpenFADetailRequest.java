/*
 * A request that travels as the payload of a DataHolder, with getMethod naming the operation. It
 * writes a framed object: a header with the same value DataHolder uses, an empty tag array, six
 * tagged fields in id order 1 to 6, and a footer. From outside, only serviceInfo and appPackage
 * can be set.
 */
package com.huawei.appmarket.service.externalservice.distribution.opendetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.parcel.ParcelWriter;
import com.huawei.android.pushselfshow.form.ag.ipc.data.FormIpcData;
import com.huawei.appgallery.agd.api.ServiceInfo;

public class OpenFADetailRequest extends FormIpcData implements Parcelable {

    public static final Parcelable.Creator<OpenFADetailRequest> CREATOR
            = new OpenFADetailRequestCreator();

    private String detailId;

    private ServiceInfo serviceInfo;

    private String appPackage;

    private String sessionId;

    private String channel;

    private String extraData;

    /**
     * Only serviceInfo is set here, and appPackage through setAppPackage; null fields are left out.
     */
    public OpenFADetailRequest(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    @Override
    public String getMethod() {
        // This fixed method name identifies the request type.
        return "method.openFADetail";
    }

    protected OpenFADetailRequest(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field ids 1 to 6 fix the layout on the wire; changing an id or a field's type changes what
     * the receiver decodes.
     */
    private void writeFields(Parcel parcel, int flags) {
        ParcelWriter.writeString(parcel, 1, this.detailId);
        ParcelWriter.writeParcelable(parcel, 2, this.serviceInfo, flags);
        ParcelWriter.writeString(parcel, 3, this.appPackage);
        ParcelWriter.writeString(parcel, 4, this.sessionId);
        ParcelWriter.writeString(parcel, 5, this.channel);
        ParcelWriter.writeString(parcel, 6, this.extraData);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        try {
            int start = ParcelWriter.writeHeader(parcel, 20293);
            // The tag array is written even when it is empty, which keeps the frame in the same
            // shape as DataHolder's, whose reader consumes a string map right after the header.
            ParcelWriter.writeStringArray(parcel, new String[0]);
            writeFields(parcel, flags);
            ParcelWriter.writeFooter(parcel, start);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the enclosing write continues.
            PushLog.logFault("parcelable OpenFADetailRequest failed:" + e.getMessage());
        }
    }
}
