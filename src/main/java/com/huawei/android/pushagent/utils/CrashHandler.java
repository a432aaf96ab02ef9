package com.huawei.android.pushagent.utils;

import cn.nllvm.nllvm.CLoaderbase;

/**
 * Supplies its two handler hooks to the parent class.
 */
class CrashHandler extends com.huawei.secure.android.common.activity.a.d {
    static {
        CLoaderbase.load();
    }

    @Override // com.huawei.secure.android.common.activity.a.d
    protected void a(Thread thread, Throwable th) {
        CrashReport.b(thread, th);
    }

    @Override // com.huawei.secure.android.common.activity.a.d
    protected native void a(Throwable th);
}
