package com.huawei.android.pushagent;

import android.app.Application;
import android.content.Context;

import com.huawei.android.push.base.log.LogFacade;
import com.huawei.android.pushagent.database.helper.DbHelper;
import com.huawei.android.pushagent.utils.CrashReport;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.thread.SeqTaskThread;

/**
 * The agent's Application: keeps the application context for getContext() and starts what
 * nothing else starts (file log, crash handler, database, sequential task thread).
 */
public class PushApplication extends Application {
    /**
     * Null before onCreate runs, so getContext() must not be called earlier.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // First, since the preferences singletons and the logger read it when they load.
        context = getApplicationContext();
        // The log is set up before the crash handler and database steps that follow.
        PushLog.a().b();
        // LogFacade writes through the same PushLog instance.
        LogFacade.setLogger(PushLog.a());
        CrashReport.a(context);
        // Opening the database creates or migrates every table (schema version 10).
        DbHelper.a(context).getWritableDatabase();
        // A daemon, so that a host JVM (the Robolectric start) can end while its looper waits.
        SeqTaskThread seqTaskThread = new SeqTaskThread();
        seqTaskThread.setDaemon(true);
        // Started last, once the database exists.
        seqTaskThread.start();
        PushLog.logInfo("push agent started");
    }
}
