package com.huawei.android.pushagent.utils;

import android.content.Context;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.utils.common.PushLog;

public class AppState {
    /**
     * Both flags start false, because Java zero-initializes static booleans.
     */
    private static boolean enabled;
    private static boolean initialized;

    static {
        CLoaderbase.load();
    }

    private static native long b();

    /**
     * Sets the state up on first use: cycle reporting allowed. reset (daily) sets it up again.
     */
    private static void a() {
        if (!initialized) {
            enabled = true;
            initialized = true;
        }
    }

    public static boolean b(Context context) {
        a();
        return enabled;
    }

    /**
     * Start of a report session (a shown wake-up notification or a recorded BI URL).
     */
    public static void a(Context context) {
        a();
        PushLog.logDebug("app state start, enabled:" + enabled);
    }

    public static void c(Context context) {
        PushLog.logDebug("app state stop");
    }

    public static void d(Context context) {
        initialized = false;
        a();
    }

    public static boolean isEnabled(Context context) { return b(context); }

    public static void start(Context context) { a(context); }

    public static void stop(Context context) { c(context); }

    public static void reset(Context context) { d(context); }
}
