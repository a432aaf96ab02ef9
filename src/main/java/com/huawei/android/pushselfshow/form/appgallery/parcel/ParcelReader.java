package com.huawei.android.pushselfshow.form.appgallery.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are prefixed by an int header. The low 16 bits hold the id, and the high 16 bits hold the
 * size. A high half of 0xFFFF means the real size follows in the next int.
 */
public final class ParcelReader
{
  public static int getSize(int paramInt)
  {
    return 0xFFFF & paramInt;
  }

  /**
   * This returns the absolute end position of the object. It throws if the id is not 0x4F45 or if
   * the end overflows or passes dataSize.
   */
  public static int readHeader(Parcel paramParcel)
  {
    int i = paramParcel.readInt();
    int j = readSize(paramParcel, i);
    int k = paramParcel.dataPosition();
    // 0x4F45 marks an object header
    if (getSize(i) != 20293)
      throw new ParcelFormatException("Expected object header. Got 0x" + Integer.toHexString(i), paramParcel);
    int m = j + k;
    if ((m < k) || (m > paramParcel.dataSize()))
      throw new ParcelFormatException("Size read is invalid start=" + k + " end=" + m, paramParcel);
      return m;
  }

  public static int readSize(Parcel paramParcel, int paramInt)
  {
    // For example, a header of 0x00080002 gives size 8, while 0xFFFF0002 reads the size from the
    // following int.
    if ((paramInt & 0xFFFF0000) != -65536)
      return 0xFFFF & paramInt >> 16;
      return paramParcel.readInt();
  }

  public static void checkSize(Parcel paramParcel, int paramInt1, int paramInt2)
  {
    int i = readSize(paramParcel, paramInt1);
    if(i==paramInt2){
         return;
    }
      throw new ParcelFormatException("Expected size " + paramInt2 + " got " + i + " (0x" + Integer.toHexString(i) + ")", paramParcel);
  }

  public static boolean readBoolean(Parcel paramParcel, int paramInt)
  {
    checkSize(paramParcel, paramInt, 4);
    return paramParcel.readInt() != 0;
  }

  public static int readInt(Parcel paramParcel, int paramInt)
  {
    checkSize(paramParcel, paramInt, 4);
    return paramParcel.readInt();
  }

  /**
   * A size of 0 means null. Afterwards the position jumps to start plus size, which skips any
   * padding left by readString.
   */
  public static String readString(Parcel paramParcel, int paramInt)
  {
    int i = readSize(paramParcel, paramInt);
    if (i == 0)
      return null;
    int j = paramParcel.dataPosition();
    String str = paramParcel.readString();
    paramParcel.setDataPosition(i + j);
    return str;
  }

  /**
   * This returns an empty array for size 0 or when creation fails. The position is restored to
   * start plus size either way, so later fields still line up.
   */
  private static String[] readStringArray(Parcel paramParcel, int paramInt)
  {
    int i = readSize(paramParcel, paramInt);
    int j = paramParcel.dataPosition();
    String[] arrayOfString = new String[0];
    if (i == 0)
            return arrayOfString;
    try
    {
      arrayOfString = paramParcel.createStringArray();
    }
    catch (Exception localException)
    {
      PushLog.logFault("error readStringArray:" + localException.getMessage());
    }
    paramParcel.setDataPosition(j + i);
    return arrayOfString;
  }

  /**
   * Each entry is "key|value". Empty entries are skipped, as are entries without exactly one '|'.
   * For example, "a|b" maps a to b, and "a|b|c" is dropped.
   */
  public static Map<String, String> readStringMap(Parcel paramParcel)
  {
    int i = paramParcel.readInt();
    HashMap<String, String> localHashMap = new HashMap<>();
    String[] arrayOfString = readStringArray(paramParcel, i);
    if (arrayOfString == null)
            return localHashMap;
    int j = arrayOfString.length;
    for (int k = 0; k < j; k++)
    {
      String str = arrayOfString[k];
      if (!TextUtils.isEmpty(str))
      {
        String[] arrayOfString2 = str.split("\\|");
        if (arrayOfString2.length == 2)
          localHashMap.put(arrayOfString2[0], arrayOfString2[1]);
      }
    }
    return localHashMap;
  }

  /**
   * The CREATOR is fetched by reflection. Any failure yields null but still skips the declared
   * size.
   */
  public static PendingIntent readPendingIntent(Parcel paramParcel, int paramInt)
  {
    int i = readSize(paramParcel, paramInt);
    PendingIntent localPendingIntent = null;
    if (i == 0)
            return null;
    int j = paramParcel.dataPosition();
    try
    {
      Parcelable.Creator localCreator = (Parcelable.Creator)PendingIntent.class.getDeclaredField("CREATOR").get(null);
      if (localCreator != null)
              localPendingIntent = (PendingIntent)localCreator.createFromParcel(paramParcel);
    }
    catch (Exception localException)
    {
      PushLog.logFault("readPendingIntent failed: " + localException.getMessage());
    }
    paramParcel.setDataPosition(j + i);
    return localPendingIntent;
  }

  /**
   * This skips an unknown field. It throws ParcelLengthException if start plus size overflows or
   * passes dataSize.
   */
  public static void skipToEnd(Parcel paramParcel, int paramInt)
  {
    int i = readSize(paramParcel, paramInt);
    int j = paramParcel.dataPosition();
    int k = j + i;
    if ((k >= j) && (k <= paramParcel.dataSize())){
        paramParcel.setDataPosition(k);
        return;
    }

      throw new ParcelLengthException("error length:" + j + "-" + i);
  }

  static class ParcelLengthException extends RuntimeException
  {
    private static final long serialVersionUID = -4526165892947226993L;

    ParcelLengthException(String paramString)
    {
      super(paramString);
    }
  }

  static class ParcelFormatException extends RuntimeException
  {
    private static final long serialVersionUID = 7117431876355165550L;

    ParcelFormatException(String paramString, Parcel paramParcel)
    {
      super(paramString);
    }
  }
}
