/*
 * Carries a result code and an optional PendingIntent back to a caller through AppGalleryCallback.
 * The parcel constructor walks tagged fields up to the frame end, taking field 1 as the code and
 * field 2 as the intent, and it logs and skips any other id. When an intent is present,
 * startResolution launches it for a result from the given activity.
 */
package com.huawei.appmarket.framework.coreservice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.parcel.ParcelReader;

public final class Status<C> implements Parcelable {

    /**
     * The AppGalleryCallback stub uses this creator to decode the Status passed to onStatus.
     */
    public static final Parcelable.Creator<Status> CREATOR = new StatusCreator();

    private int statusCode;

    private PendingIntent pendingIntent;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    protected Status(Parcel in) {
        try {
            int end = ParcelReader.readHeader(in);
            ParcelReader.readStringMap(in);
            while (in.dataPosition() < end) {
                int tag = in.readInt();
                int fieldId = ParcelReader.getFieldId(tag);
                switch (fieldId) {
                    case 1:
                        statusCode = ParcelReader.readInt(in, tag);
                        break;
                    case 2:
                        pendingIntent = ParcelReader.readPendingIntent(in, tag);
                        break;
                    default:
                        // Unknown ids are skipped rather than treated as errors, so fields the
                        // sender adds do not break decoding.
                        PushLog.logError("Skip Unknown field " + fieldId);
                        ParcelReader.skipToEnd(in, tag);
                        break;
                }
            }
        } catch (Exception e) {
            // On error the object keeps what was read so far; statusCode stays 0 if field 1 was
            // never reached.
            PushLog.logFault("unParcelable Status failed:" + e.getMessage());
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Does nothing when either the activity or the intent is null; otherwise the result arrives in
     * the activity's onActivityResult under requestCode.
     */
    public void startResolution(Activity context, int requestCode) throws IntentSender.SendIntentException {
        if (context != null && pendingIntent != null) {
            // A null fill-in intent and zero masks and flags start the intent sender unchanged.
            context.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null,
                    0, 0, 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }
}
