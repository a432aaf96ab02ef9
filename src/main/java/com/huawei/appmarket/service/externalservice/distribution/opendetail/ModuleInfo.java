/*
 * Reads one module entry of a detail-page result from a tagged parcel layout. A header gives the
 * end position, a string map is consumed, and then each tagged field is read by its id until that
 * end. Unknown ids are skipped, and any failure leaves the remaining fields at their defaults,
 * which the getters then return.
 */
package com.huawei.appmarket.service.externalservice.distribution.opendetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.parcel.ParcelReader;

/**
 * One module of the detail page's result (the "moduleList" extra): module, form and dimension, and
 * whether the form was added to the desktop. It is only read from parcels here, like Status. The
 * field ids follow ServiceInfo.FormInfo (1 module, 2 form, 3 dimension); 4 is the added flag.
 */
public class ModuleInfo implements Parcelable {
    public static final Parcelable.Creator<ModuleInfo> CREATOR = new ModuleInfoCreator();

    private String moduleName;

    private String formName;

    private String dimension;

    private boolean added;

    /**
     * Fields absent from the parcel stay null or false. An exception stops reading, but the object
     * still keeps whatever was read before it.
     */
    protected ModuleInfo(Parcel in) {
        try {
            int end = ParcelReader.readHeader(in);
            // The string map is read and discarded, but it must be consumed so the position lands
            // on the first field tag.
            ParcelReader.readStringMap(in);
            // Stops at the end the header gave, so data after this entry is not read as its
            // fields.
            while (in.dataPosition() < end) {
                int tag = in.readInt();
                // The full tag, not just the id derived from it, is passed to each read call.
                int fieldId = ParcelReader.getFieldId(tag);
                switch (fieldId) {
                    case 1:
                        moduleName = ParcelReader.readString(in, tag);
                        break;
                    case 2:
                        formName = ParcelReader.readString(in, tag);
                        break;
                    case 3:
                        dimension = ParcelReader.readString(in, tag);
                        break;
                    case 4:
                        added = ParcelReader.readBoolean(in, tag);
                        break;
                    default:
                        PushLog.logError("Skip Unknown field " + fieldId);
                        // Skipping an unknown field keeps the loop aligned on the next tag.
                        ParcelReader.skipToEnd(in, tag);
                        break;
                }
            }
        } catch (Exception e) {
            PushLog.logFault("unParcelable ModuleInfo failed:" + e.getMessage());
        }
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getDimension() {
        return dimension;
    }

    public String getFormName() {
        return formName;
    }

    public boolean isAdded() {
        return added;
    }

    @Override
    public String toString() {
        return "ModuleInfo{moduleName='" + moduleName + "', formName='" + formName + "', dimension='" + dimension
            + "', added=" + added + '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }
}
