package com.huawei.appgallery.agd.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.parcel.ParcelWriter;

import java.util.List;

/**
 * Bundle name plus either module names or form infos, written in a header-framed parcel with
 * numbered fields.
 */
public class ServiceInfo implements Parcelable {
    public static final Creator<ServiceInfo> CREATOR = new a_2();
    private String a;
    private List<FormInfo> c;
    private List<String> b_3;

    public static class FormInfo implements Parcelable {
        public static final Creator<FormInfo> CREATOR = new b();
        private List<String> c;
        private String b_3;
        private String a;

        /**
         * Reads nothing from the parcel, so an unparceled FormInfo has all fields null.
         */
        protected FormInfo(Parcel in) {
        }

        public FormInfo(String moduleName, String name) {
            this.a = moduleName;
            this.b_3 = name;
        }

        private void a(Parcel parcel) {
            ParcelWriter.writeString(parcel, 1, this.a);
            ParcelWriter.writeString(parcel, 2, this.b_3);
            ParcelWriter.writeStringList(parcel, 3, this.c);
        }

        public void a(List<String> dimensions) {
            this.c = dimensions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            try {
                // The field layout is an empty string array, then fields 1–3, all inside the
                // header started with token 20293. Readers depend on this order.
                int token = ParcelWriter.writeHeader(parcel, 20293);
                ParcelWriter.writeStringArray(parcel, new String[0]);
                a(parcel);
                ParcelWriter.writeFooter(parcel, token);
            } catch (Exception ex) {
                PushLog.logFault("parcelable FormInfo failed:" + ex.getMessage());
            }
        }
    }

    /**
     * Reads nothing from the parcel; every field stays null after unparceling.
     */
    protected ServiceInfo(Parcel in) {
    }

    public ServiceInfo(String bundleName) {
        this.a = bundleName;
    }

    private void a(Parcel parcel) {
        ParcelWriter.writeString(parcel, 1, this.a);
        // Field 2 holds module names and field 3 holds typed FormInfo entries. Callers set one or
        // the other.
        ParcelWriter.writeStringList(parcel, 2, this.b_3);
        ParcelWriter.writeTypedList(parcel, 3, this.c);
    }

    public void a(List<String> moduleNames) {
        this.b_3 = moduleNames;
    }

    public void b(List<FormInfo> forms) {
        this.c = forms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        try {
            int token = ParcelWriter.writeHeader(parcel, 20293);
            ParcelWriter.writeStringArray(parcel, new String[0]);
            a(parcel);
            ParcelWriter.writeFooter(parcel, token);
        } catch (Exception ex) {
            PushLog.logFault("parcelable ServiceInfo failed:" + ex.getMessage());
        }
    }
}
