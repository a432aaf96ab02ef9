package com.huawei.android.pushagent.utils;

import android.net.ConnectivityManager;

import cn.nllvm.nllvm.CLoaderbase;

public class NetworkType {
    /**
     * Marked volatile so that a value set on one thread is seen by the others.
     */
    private static volatile ConnectivityManager connectivityManager;

    static {
        CLoaderbase.load();
    }

    private NetworkType() {
    }

    public static native int a();
}
