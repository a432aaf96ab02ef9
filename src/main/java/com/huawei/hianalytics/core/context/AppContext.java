/*
 * Keeps a single static Android Context that any caller can read or replace.
 */
package com.huawei.hianalytics.core.context;

import android.content.Context;

public class AppContext {

    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context cxt) {
        context = cxt;
    }

}
