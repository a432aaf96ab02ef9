/*
 * Classifies the device into an integer type code and answers network questions through the system
 * connectivity and package services. The type is detected once and cached in a static field.
 * Vendor software features are checked first when BuildInfo reports them supported, and the
 * ro.build.characteristics property is used when they are unsupported or none of them matches. The
 * is* helpers only compare the cached code, for example 0 handset, 1 pad, 4 tv and 8 car.
 */
package com.huawei.android.push.base.device;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.huawei.android.push.base.util.BuildInfo;
import com.huawei.android.push.base.util.SystemProperties;

import java.util.HashSet;
import java.util.Set;

public class NetworkUtils {

    // -2 means the device type has not been detected yet
    private static int deviceType = -2;

    /**
     * The code for a device that neither detection path recognises. Any value other than -2 stops
     * re-detection, so an unknown result is cached too.
     */
    private static int unknownType = -1;

    /**
     * 获取手机的类型
     *
     * @return 返回手机设备类型
     */
    public static int getDeviceType(Context context) {
        if (deviceType == -2) {
            detectDeviceType(context);
        }
        return deviceType;
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the method
        // returns false rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A device without telephony is wifi-only.
     */
    public static boolean isWifiDevice(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private static void detectFromCharacteristics() {
        // Maps the build characteristics string to the same codes the feature path uses. An absent
        // property reads as "" and falls to unknownType, and no case here yields 3 or 5.
        String characteristics = SystemProperties.get("ro.build.characteristics", "");
        switch (characteristics) {
            case "default":
                deviceType = 0;
                break;
            case "tablet":
                deviceType = 1;
                break;
            case "watch":
                deviceType = 2;
                break;
            case "tv":
                deviceType = 4;
                break;
            case "car":
                deviceType = 8;
                break;
            default:
                deviceType = unknownType;
                break;
        }
    }

    /**
     * 判断设备是否是手机或平板
     * @param context context
     * @return 返回判断结果
     */
    public static boolean isHandsetOrPad(Context context) {
        return getDeviceType(context) == 0 || getDeviceType(context) == 1;
    }

    /**
     * 判断设备是否是平板
     * @param context context
     * @return true：是平板，false：不是平板
     */
    public static boolean isPad(Context context) {
        return getDeviceType(context) == 1;
    }

    /**
    * 判断设备是否是电视
    * @param context context
    * @return true：是电视，false：不是电视
    */
    public static boolean isTv(Context context) {
        // Only code 4 counts, so a device detected with the mobile TV feature gets 5 and returns
        // false here.
        return getDeviceType(context) == 4;
    }

    /**
    * 判断设备是否是车机
    * @param context context
    * @return true：是车机，false：不是车机
    */
    public static boolean isCar(Context context) {
        return getDeviceType(context) == 8;
    }

    private static void detectDeviceType(Context context) {
        if (BuildInfo.isFeatureSupported()) {
            detectFromFeatures(context);
            // Falling through replaces the unknown feature result with whatever the
            // characteristics property gives.
            if (deviceType != unknownType) {
                return;
            }
        }
        detectFromCharacteristics();
    }

    private static void detectFromFeatures(Context context) {
        FeatureInfo[] featureInfoArray = context.getPackageManager().getSystemAvailableFeatures();
        Set<String> set = new HashSet<>();
        // Only names under the two vendor feature prefixes are kept, so the lookups below test a
        // small set.
        for (FeatureInfo featureInfo : featureInfoArray) {
            if (!TextUtils.isEmpty(featureInfo.name)) {
                if (featureInfo.name.startsWith("com.huawei.software.features")
                    || featureInfo.name.startsWith("com.hihonor.software.features")) {
                    set.add(featureInfo.name);
                }
            }
        }

        // The order of checks sets priority when a device reports several features: car beats
        // handset, handset beats pad, mobile TV (5) beats TV (4), and kid watch (3) beats watch
        // (2). For example, a set with both handset and pad features yields 0.
        if (set.contains("com.huawei.software.features.car")) {
            deviceType = 8;
        } else if (set.contains("com.huawei.software.features.handset")
            || set.contains("com.hihonor.software.features.handset")) {
            deviceType = 0;
        } else if (set.contains("com.huawei.software.features.pad")
            || set.contains("com.hihonor.software.features.pad")) {
            deviceType = 1;
        } else if (set.contains("com.huawei.software.features.mobiletv")) {
            deviceType = 5;
        } else if (set.contains("com.huawei.software.features.tv")
            || set.contains("com.hihonor.software.features.tv")) {
            deviceType = 4;
        } else if (set.contains("com.huawei.software.features.kidwatch")) {
            deviceType = 3;
        } else if (set.contains("com.huawei.software.features.watch")
            || set.contains("com.hihonor.software.features.watch")) {
            deviceType = 2;
        } else {
            deviceType = unknownType;
        }
    }
}
