package com.huawei.android.pushagent.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.nllvm.nllvm.CLoaderbase;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {
    private SharedPreferences prefs;

    static {
        CLoaderbase.load();
    }

    public native boolean a(String str);

    public native int a(String str, int i);

    public native long a(String str, long j);

    public native boolean a(String str, boolean z);

    public native boolean b(String str, int i);

    public native boolean b(String str, long j);

    public SharedPrefs(Context context, String str) {
        // Mode 0 opens the preferences file as private to this app.
        this.prefs = context.getSharedPreferences(str, 0);
    }

    public native String b(String str);

    public native boolean a(String str, String str2);

    public native boolean c(String str);

    public Map<String, ?> getAll() {
        SharedPreferences sharedPreferences = this.prefs;
        // Returns an empty map rather than null when no preferences object is held.
        if (sharedPreferences != null) {
            return sharedPreferences.getAll();
        }
        return new HashMap<>();
    }
}
