/*
 * Reports the active network's type through a ConnectivityManager that is fetched once from the
 * application context and then reused; it gives -1 when no network is active and connected.
 */
package com.huawei.android.pushagent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.PushApplication;

public class NetworkType {
    private static volatile ConnectivityManager connectivityManager;

    static {
        CLoaderbase.load();
    }

    private NetworkType() {
    }

    /**
     * Type of the active network (ConnectivityManager.TYPE_*), or -1 when none is connected.
     */
    public static int a() {
        // The lazy fetch is unsynchronized, so a race only repeats the lookup, and volatile makes
        // the stored manager visible to other threads.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) PushApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static int getNetworkType() { return a(); }
}
