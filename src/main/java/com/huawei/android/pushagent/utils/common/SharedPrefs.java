/*
 * Wraps one private SharedPreferences file, opened by name in the constructor. Its getters return
 * a default for an unset key, and each setter writes one key with commit, which writes to disk on
 * the calling thread and returns whether it worked, so every setter blocks and its result can be
 * checked. The long-named methods are aliases of the short ones.
 */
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

    /**
     * An unset key gives false.
     */
    public boolean a(String str) { return prefs.getBoolean(str, false); }

    public int a(String str, int i) { return prefs.getInt(str, i); }

    public long a(String str, long j) { return prefs.getLong(str, j); }

    /**
     * Each setter opens its own editor, so two puts are two separate disk writes.
     */
    public boolean a(String str, boolean z) { return prefs.edit().putBoolean(str, z).commit(); }

    public boolean b(String str, int i) { return prefs.edit().putInt(str, i).commit(); }

    public boolean b(String str, long j) { return prefs.edit().putLong(str, j).commit(); }

    public SharedPrefs(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An unset key gives "".
     */
    public String b(String str) { return prefs.getString(str, ""); }

    public boolean a(String str, String str2) { return prefs.edit().putString(str, str2).commit(); }

    /**
     * Removing a key that is not set still commits and returns true on success.
     */
    public boolean c(String str) { return prefs.edit().remove(str).commit(); }

    public Map<String, ?> getAll() {
        if (this.prefs != null) {
            return this.prefs.getAll();
        }
        return new HashMap<>();
    }

    public boolean getBoolean(String str) { return a(str); }

    public boolean putBoolean(String str, boolean z) { return a(str, z); }

    public int getInt(String str, int i) { return a(str, i); }

    public boolean putInt(String str, int i) { return b(str, i); }

    public long getLong(String str, long j) { return a(str, j); }

    public boolean putLong(String str, long j) { return b(str, j); }

    public String getString(String str) { return b(str); }

    public boolean putString(String str, String str2) { return a(str, str2); }

    public boolean remove(String str) { return c(str); }
}
