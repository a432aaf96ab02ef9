package com.huawei.android.pushagent.utils.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.nllvm.nllvm.CLoaderbase;

public abstract class AlarmHelper {
    static {
        CLoaderbase.load();
    }

    public static native void c(Context context, String str, int i);

    public static native PendingIntent b(Context context, String str, int i);

    public static native boolean a(Context context, String str, int i);

    public static native void a(Context context, Intent intent, long j, int i);

    public static native void b(Context context, Intent intent, long j, int i);
}
