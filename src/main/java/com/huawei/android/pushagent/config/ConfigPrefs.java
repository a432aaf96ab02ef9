/*
 * Gives the process one shared preferences store, the private file "push_config". It is created
 * when the class is first initialized, so the application context must be ready by then, and a()
 * and getInstance() return that same instance.
 */
package com.huawei.android.pushagent.config;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.SharedPrefs;

public class ConfigPrefs extends SharedPrefs {
    static {
        CLoaderbase.load();
    }

    private static ConfigPrefs instance = new ConfigPrefs();

    private ConfigPrefs() {
        super(PushApplication.getContext(), "push_config");
    }

    public static ConfigPrefs a() { return instance; }

    public static ConfigPrefs getInstance() { return a(); }
}
