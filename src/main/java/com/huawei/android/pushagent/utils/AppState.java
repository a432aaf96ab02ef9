package com.huawei.android.pushagent.utils;

import android.content.Context;

import cn.nllvm.nllvm.CLoaderbase;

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

    private static native void a();

    public static native boolean b(Context context);

    public static native void a(Context context);

    public static native void c(Context context);

    public static native void d(Context context);
}
