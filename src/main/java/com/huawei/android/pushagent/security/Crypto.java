package com.huawei.android.pushagent.security;

import cn.nllvm.nllvm.CLoaderbase;

public class Crypto {
    static {
        // The native methods below only work once this static block has run, so it must stay ahead
        // of any call to them.
        CLoaderbase.load();
    }

    public static native String a(String str);

    public static native String b(String str);
}
