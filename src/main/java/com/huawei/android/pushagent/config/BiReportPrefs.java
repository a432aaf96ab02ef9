/*
 * Gives the process one shared preferences store, the private file "push_BI_report". It is created
 * when the class is first initialized, so the application context must be ready by then, and a()
 * and getInstance() return that same instance.
 */
package com.huawei.android.pushagent.config;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.SharedPrefs;

public class BiReportPrefs extends SharedPrefs {
    static {
        CLoaderbase.load();
    }

    private static BiReportPrefs instance = new BiReportPrefs();

    private BiReportPrefs() {
        super(PushApplication.getContext(), "push_BI_report");
    }

    public static BiReportPrefs a() { return instance; }

    public static BiReportPrefs getInstance() { return a(); }
}
