/*
 * Wraps the hidden platform property reader in reflection, and returns the caller's default
 * whenever the lookup or the call fails.
 */
package com.huawei.android.push.base.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties; any failure gives the
 * default.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key, String def) {
        try {
            // The class and the method are looked up again on every call; nothing is cached.
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("getBoolean", String.class, boolean.class);
            // A null result makes the unboxing throw, and the catch also turns that into def.
            return (Boolean) method.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
