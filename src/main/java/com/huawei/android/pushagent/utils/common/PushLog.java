package com.huawei.android.pushagent.utils.common;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.push.common.log.BaseLogger;

public class PushLog extends BaseLogger {
    static {
        CLoaderbase.load();
    }

    private static final PushLog instance = new PushLog();

    public static native void c(String str);

    public static native void c(String str, Throwable th);

    public static native void f(String str);

    public static native void e(String str, Throwable th);

    public static native void g(String str);

    public static native void b(String str);

    public static native void b(String str, Throwable th);

    public static native void h(String str);

    public static native void e(String str);

    public static native void a(String str, Throwable th);

    public static native void d(String str);

    public static native void d(String str, Throwable th);

    private PushLog() {
    }

    public static native PushLog a();

    @Override // com.huawei.android.push.common.log.BaseLogger
    public native void a(int i, String str, Throwable th);

    public native void b();
}
