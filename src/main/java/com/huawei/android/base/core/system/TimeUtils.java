/*
 * Hands out the device's time zone id from DeviceInfo.
 */
package com.huawei.android.base.core.system;

import com.huawei.android.push.base.device.DeviceInfo;

public abstract class TimeUtils {
    public static String getTimeZone() { return DeviceInfo.getTimeZoneId(); }
}
