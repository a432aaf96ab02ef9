package com.huawei.wisesecurity.ucs.a.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the credential SDK's preferences helper: strings in the app's private preferences
 * file PREFS_NAME.
 */
public class b {
    private static final String PREFS_NAME = "ucs_credential";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String b(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static void a(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void a(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }
}
