/*
 * Parcelable request data naming a bundle and, optionally, its modules or its forms with
 * dimensions, built by HandleFormActivity for an OpenFADetailRequest. ServiceInfo and its nested
 * FormInfo write the same layout: a header, an empty string array, numbered fields, then a footer
 * closed with the header's token.
 */
package com.huawei.appgallery.agd.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.parcel.ParcelWriter;

import java.util.List;

public class ServiceInfo implements Parcelable {
    public static final Creator<ServiceInfo> CREATOR = new ServiceInfoCreator();
    private String bundleName;
    private List<FormInfo> forms;
    private List<String> moduleNames;

    public static class FormInfo implements Parcelable {
        public static final Creator<FormInfo> CREATOR = new FormInfoCreator();
        private List<String> dimensions;
        private String formName;
        private String moduleName;

        protected FormInfo(Parcel in) {
        }

        public FormInfo(String moduleName, String name) {
            this.moduleName = moduleName;
            this.formName = name;
        }

        /**
         * Field numbers 1 to 3 identify moduleName, formName and dimensions in the written parcel.
         */
        private void writeFields(Parcel parcel) {
            ParcelWriter.writeString(parcel, 1, this.moduleName);
            ParcelWriter.writeString(parcel, 2, this.formName);
            ParcelWriter.writeStringList(parcel, 3, this.dimensions);
        }

        public void setDimensions(List<String> dimensions) {
            this.dimensions = dimensions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            try {
                // Any exception while writing is logged rather than thrown to the caller.
                int token = ParcelWriter.writeHeader(parcel, 20293);
                ParcelWriter.writeStringArray(parcel, new String[0]);
                writeFields(parcel);
                ParcelWriter.writeFooter(parcel, token);
            } catch (Exception ex) {
                PushLog.logFault("parcelable FormInfo failed:" + ex.getMessage());
            }
        }
    }

    protected ServiceInfo(Parcel in) {
    }

    public ServiceInfo(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * All three fields are written whatever is set; HandleFormActivity sets only one of
     * moduleNames or forms.
     */
    private void writeFields(Parcel parcel) {
        ParcelWriter.writeString(parcel, 1, this.bundleName);
        ParcelWriter.writeStringList(parcel, 2, this.moduleNames);
        ParcelWriter.writeTypedList(parcel, 3, this.forms);
    }

    public void setModuleNames(List<String> moduleNames) {
        this.moduleNames = moduleNames;
    }

    public void setForms(List<FormInfo> forms) {
        this.forms = forms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        try {
            // The token returned by writeHeader must go to writeFooter to close the section opened
            // here.
            int token = ParcelWriter.writeHeader(parcel, 20293);
            ParcelWriter.writeStringArray(parcel, new String[0]);
            writeFields(parcel);
            ParcelWriter.writeFooter(parcel, token);
        } catch (Exception ex) {
            PushLog.logFault("parcelable ServiceInfo failed:" + ex.getMessage());
        }
    }
}
