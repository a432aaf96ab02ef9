package com.huawei.android.pushagent.utils;

import cn.nllvm.nllvm.CLoaderbase;

/**
 * Supplies its two handler hooks to the parent class through native code.
 */
class CrashHandler extends com.huawei.secure.android.common.activity.a.d {
    static {
        CLoaderbase.load();
    }

    @Override // com.huawei.secure.android.common.activity.a.d
    protected native void a(Thread thread, Throwable th);

    @Override // com.huawei.secure.android.common.activity.a.d
    protected native void a(Throwable th);
}
