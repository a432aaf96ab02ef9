/*
 * Reads a field-tagged Parcel layout in which each field starts with an int header. The low 16
 * bits of the header hold the field id and the high 16 bits hold the payload size. Callers read a
 * header with parcel.readInt and pass it to a typed reader, which checks or uses the size and
 * leaves the position just after the payload. readHeader validates the outer object header and
 * returns the end position the caller should stop at.
 */
package com.huawei.android.pushselfshow.form.ag.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;

import java.util.HashMap;
import java.util.Map;

public final class ParcelReader
{
  public static int getFieldId(int header)
  {
    // For header 0x00084F45 this gives 0x4F45.
    return 0xFFFF & header;
  }

  public static int readHeader(Parcel parcel)
  {
    int header = parcel.readInt();
    // The size is read before start is recorded, so an extended size int is not counted inside the
    // payload.
    int size = readSize(parcel, header);
    int start = parcel.dataPosition();
    // 0x4F45 marks an object header
    if (getFieldId(header) != 20293)
      throw new ParcelFormatException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
    int end = size + start;
    // end < start catches an int overflow from a huge size. end past dataSize means the payload
    // claims more bytes than the parcel holds.
    if ((end < start) || (end > parcel.dataSize()))
      throw new ParcelFormatException("Size read is invalid start=" + start + " end=" + end, parcel);
      return end;
  }

  public static int readSize(Parcel parcel, int header)
  {
    // 0xFFFF0000 is -65536 as an int, so this tests whether the high 16 bits are all ones.
    if ((header & 0xFFFF0000) != -65536)
      return 0xFFFF & header >> 16;
      // When the high half is 0xFFFF, the real size follows as its own int, which lets a payload
      // exceed 65535 bytes.
      return parcel.readInt();
  }

  public static void checkSize(Parcel parcel, int header, int expected)
  {
    int size = readSize(parcel, header);
    // Fixed-size fields such as int and boolean must declare exactly 4 bytes.
    if(size==expected){
         return;
    }
      throw new ParcelFormatException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")", parcel);
  }

  public static boolean readBoolean(Parcel parcel, int header)
  {
    checkSize(parcel, header, 4);
    // Any non-zero int reads as true.
    return parcel.readInt() != 0;
  }

  public static int readInt(Parcel parcel, int header)
  {
    checkSize(parcel, header, 4);
    return parcel.readInt();
  }

  public static String readString(Parcel parcel, int header)
  {
    int size = readSize(parcel, header);
    // Size 0 marks a null string, and nothing further is consumed.
    if (size == 0)
      return null;
    int start = parcel.dataPosition();
    String value = parcel.readString();
    // This jumps to the declared end, so any padding after the string is skipped no matter how
    // many bytes readString consumed.
    parcel.setDataPosition(size + start);
    return value;
  }

  private static String[] readStringArray(Parcel parcel, int header)
  {
    int size = readSize(parcel, header);
    int start = parcel.dataPosition();
    String[] values = new String[0];
    // A zero size returns the empty array without touching the parcel.
    if (size == 0)
            return values;
    try
    {
      values = parcel.createStringArray();
    }
    catch (Exception e)
    {
      // A failed read falls back to the empty array, and the position is still moved past the
      // field below.
      PushLog.logFault("error readStringArray:" + e.getMessage());
    }
    parcel.setDataPosition(start + size);
    return values;
  }

  public static Map<String, String> readStringMap(Parcel parcel)
  {
    // This method reads the header itself, so the caller must not have consumed it already.
    int header = parcel.readInt();
    HashMap<String, String> map = new HashMap<>();
    String[] entries = readStringArray(parcel, header);
    // createStringArray returns null for a negative stored length, and that case yields an empty
    // map.
    if (entries == null)
            return map;
    int count = entries.length;
    for (int i = 0; i < count; i++)
    {
      String entry = entries[i];
      if (!TextUtils.isEmpty(entry))
      {
        // Each entry is "key|value". "a|b" stores a→b, while "a" or "a|b|c" split into one or
        // three parts and are dropped. A later duplicate key overwrites an earlier one.
        String[] keyValue = entry.split("\\|");
        if (keyValue.length == 2)
          map.put(keyValue[0], keyValue[1]);
      }
    }
    return map;
  }

  public static PendingIntent readPendingIntent(Parcel parcel, int header)
  {
    int size = readSize(parcel, header);
    PendingIntent pendingIntent = null;
    if (size == 0)
            return null;
    int start = parcel.dataPosition();
    try
    {
      // CREATOR is looked up by reflection, and any failure leaves the result null.
      Parcelable.Creator creator = (Parcelable.Creator)PendingIntent.class.getDeclaredField("CREATOR").get(null);
      if (creator != null)
              pendingIntent = (PendingIntent)creator.createFromParcel(parcel);
    }
    catch (Exception e)
    {
      PushLog.logFault("readPendingIntent failed: " + e.getMessage());
    }
    // The position moves even on failure, so the next field is read from the right place.
    parcel.setDataPosition(start + size);
    return pendingIntent;
  }

  public static void skipToEnd(Parcel parcel, int header)
  {
    int size = readSize(parcel, header);
    int start = parcel.dataPosition();
    int end = start + size;
    // This is the same overflow and bounds check as readHeader, but it fails with
    // ParcelLengthException.
    if ((end >= start) && (end <= parcel.dataSize())){
        parcel.setDataPosition(end);
        return;
    }

      throw new ParcelLengthException("error length:" + start + "-" + size);
  }

  static class ParcelLengthException extends RuntimeException
  {
    private static final long serialVersionUID = -4526165892947226993L;

    ParcelLengthException(String message)
    {
      super(message);
    }
  }

  static class ParcelFormatException extends RuntimeException
  {
    private static final long serialVersionUID = 7117431876355165550L;

    ParcelFormatException(String message, Parcel parcel)
    {
      super(message);
    }
  }
}
