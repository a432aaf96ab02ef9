/*
 * Exact, case-sensitive check against three fixed key names, where null returns false.
 */
package com.huawei.android.push.base.report;

public abstract class ReportKeys {

    public static boolean isKnownKey(String keyName) {
        return "url".equals(keyName)
            || "app".equals(keyName)
            || "cosa".equals(keyName);
    }
}
