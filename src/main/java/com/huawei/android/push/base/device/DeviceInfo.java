/*
 * Reads device facts from system properties and the default time zone, and each lookup falls back
 * to a neutral value ("0", 0, "" or false) instead of throwing. The user type is cached in a
 * static field after its first non-empty read.
 */
package com.huawei.android.push.base.device;

import android.text.TextUtils;

import com.huawei.android.push.base.log.LogFacade;
import com.huawei.android.push.base.util.SystemProperties;

import java.util.TimeZone;

public abstract class DeviceInfo {
    private static String userType;

    /**
     * API level of the device's form host, 0 on a device without one.
     */
    public static final class Version {
        public static final int sdkVersion = parseInt(SystemProperties.get("ro.build.form_host.api_version", "0"));
    }

    /**
     * Any text that is not a plain decimal int, such as an empty or malformed property, maps to 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Plain Android has no switch that turns campaign messages off.
     */
    public static boolean isCampaignDisabled() {
        return false;
    }

    /**
     * 用户类型
     *
     * @return usertype
     */
    public static String getUserType() {
        // An empty result is not cached, so the property is read again on the next call.
        if (TextUtils.isEmpty(userType)) {
            userType = SystemProperties.get("ro.logsystem.usertype", "");
        }
        return userType;
    }

    public static String getTimeZoneId() {
        try {
            String zoneId = TimeZone.getDefault().getID();
            LogFacade.info("get zone id:"+zoneId);
            return zoneId;
        } catch (Exception ex) {
            LogFacade.error("get zone id failed", ex);
        }

        return "";
    }
}
