package com.huawei.android.pushagent.utils;

import android.content.Context;

import cn.nllvm.nllvm.CLoaderbase;

public abstract class CrashReport {
    static {
        // Loads the native library that backs every reporting method.
        CLoaderbase.load();
    }

    private static native void b(Thread thread, Throwable th);

    private static native void c(Thread thread, Throwable th);

    public static native void a(Context context);
}
