package com.huawei.android.pushselfshow.form.ag.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes what ParcelReader reads. A field starts with an int header: the id in the low 16 bits and
 * 0xFFFF in the high half, followed by an int size that is filled in once the field is written. A
 * field of fixed size 4 keeps its size in the high half instead. Null values are left out.
 */
public final class ParcelWriter {
    /**
     * Starts an object (id 0x4F45) or a field; returns the start that writeFooter needs.
     */
    public static int writeHeader(Parcel parcel, int id) {
        // The id must fit in 16 bits; a larger id would spill into the 0xFFFF marker half.
        parcel.writeInt(0xFFFF0000 | id);
        // Placeholder size, overwritten by writeFooter.
        parcel.writeInt(0);
        // The returned start lies just after the size int, so the size slot is at start - 4.
        return parcel.dataPosition();
    }

    /**
     * Back-fills the size of the object or field begun at start.
     */
    public static void writeFooter(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        // The size excludes the header and size ints. For example, start 8 and end 20 writes 12 at
        // position 4.
        parcel.writeInt(end - start);
        // Restores the end position so later writes append after the field.
        parcel.setDataPosition(end);
    }

    /**
     * The tag array right after an object header (ParcelReader.readStringMap); readers take it by
     * position, so its id is 0.
     */
    public static void writeStringArray(Parcel parcel, String[] values) {
        int start = writeHeader(parcel, 0);
        parcel.writeStringArray(values);
        writeFooter(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        // Size 4 sits in the high half, so no size int follows and the value comes directly after.
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        // Written as an int of 1 or 0.
        writeInt(parcel, id, value ? 1 : 0);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value != null) {
            int start = writeHeader(parcel, id);
            parcel.writeString(value);
            writeFooter(parcel, start);
        }
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = writeHeader(parcel, id);
            value.writeToParcel(parcel, flags);
            writeFooter(parcel, start);
        }
    }

    public static void writeStringList(Parcel parcel, int id, List<String> values) {
        if (values != null) {
            int start = writeHeader(parcel, id);
            parcel.writeStringList(values);
            writeFooter(parcel, start);
        }
    }

    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> values) {
        if (values != null) {
            int start = writeHeader(parcel, id);
            parcel.writeTypedList(values);
            writeFooter(parcel, start);
        }
    }
}
