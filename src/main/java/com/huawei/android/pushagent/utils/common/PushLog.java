/*
 * Routes the agent's log calls to one shared logger whose log() forwards to the base class's
 * writeLog. Each short single-letter method fixes an Android log level, and the long-named methods
 * forward to them, so several names share one level; logError, error and severe, for example, all
 * log at ERROR through g. The level depends on the overload and not just the letter. Calls below
 * INFO never go to the file log, and file output only starts once b() has configured it.
 */
package com.huawei.android.pushagent.utils.common;

import android.util.Log;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.push.base.log.AbstractLogger;
import com.huawei.android.push.base.log.LogConfig;
import com.huawei.android.pushagent.PushApplication;

public class PushLog extends AbstractLogger {
    static {
        CLoaderbase.load();
    }

    private static final PushLog instance = new PushLog();

    /**
     * DEBUG here, while the Throwable overload logs at INFO.
     */
    public static void c(String str) { instance.log(Log.DEBUG, str, null); }

    public static void c(String str, Throwable th) { instance.log(Log.INFO, str, th); }

    public static void f(String str) { instance.log(Log.WARN, str, null); }

    public static void e(String str, Throwable th) { instance.log(Log.ERROR, str, th); }

    public static void g(String str) { instance.log(Log.ERROR, str, null); }

    /**
     * VERBOSE here, while b(str, th) logs at DEBUG, which debug(str, th) relies on.
     */
    public static void b(String str) { instance.log(Log.VERBOSE, str, null); }

    public static void b(String str, Throwable th) { instance.log(Log.DEBUG, str, th); }

    /**
     * Same level as g; logFault and fatal come through here.
     */
    public static void h(String str) { instance.log(Log.ERROR, str, null); }

    /**
     * Notices sit between info and warn; Android has no such level, so they go out as info.
     */
    public static void e(String str) { instance.log(Log.INFO, str, null); }

    /**
     * VERBOSE with a cause; verbose(str, th) uses it.
     */
    public static void a(String str, Throwable th) { instance.log(Log.VERBOSE, str, th); }

    /**
     * INFO here, while d(str, th) logs at WARN.
     */
    public static void d(String str) { instance.log(Log.INFO, str, null); }

    /**
     * WARN with a cause; logWarn, warn, logWarnWithCause and logWithCause with a Throwable all
     * land here.
     */
    public static void d(String str, Throwable th) { instance.log(Log.WARN, str, th); }

    public static void logTrace(String str) { b(str); }

    public static void logVerbose(String str) { b(str); }

    public static void verbose(String str) { b(str); }

    public static void verbose(String str, Throwable th) { a(str, th); }

    public static void logDebug(String str) { c(str); }

    public static void debug(String str) { c(str); }

    public static void debug(String str, Throwable th) { b(str, th); }

    public static void logInfo(String str) { d(str); }

    public static void info(String str) { d(str); }

    public static void logInfoWithCause(String str, Throwable th) { c(str, th); }

    public static void logNotice(String str) { e(str); }

    public static void notice(String str) { e(str); }

    public static void logWarn(String str) { f(str); }

    public static void warn(String str) { f(str); }

    /**
     * Takes no Throwable, so it logs a plain warning through f.
     */
    public static void warnException(String str) { f(str); }

    public static void logWarn(String str, Throwable th) { d(str, th); }

    public static void warn(String str, Throwable th) { d(str, th); }

    public static void logWarnWithCause(String str, Throwable th) { d(str, th); }

    public static void logWithCause(String str, Throwable th) { d(str, th); }

    public static void logError(String str) { g(str); }

    public static void error(String str) { g(str); }

    public static void severe(String str) { g(str); }

    public static void logError(String str, Throwable th) { e(str, th); }

    public static void error(String str, Throwable th) { e(str, th); }

    public static void logErrorWithCause(String str, Throwable th) { e(str, th); }

    public static void exception(String str, Throwable th) { e(str, th); }

    public static void logException(String str, Throwable th) { e(str, th); }

    public static void logFault(String str) { h(str); }

    public static void fatal(String str) { h(str); }

    private PushLog() {
    }

    /**
     * The single instance, the same one b() configures for file output.
     */
    public static PushLog a() { return instance; }

    /**
     * Info and above also go to the log file once b() has turned it on.
     */
    @Override // com.huawei.android.push.base.log.AbstractLogger
    public void log(int level, String msg, Throwable t) {
        // Example: Log.DEBUG (3) passes false and Log.INFO (4) passes true, on Android's scale
        // from VERBOSE (2) to ASSERT (7).
        writeLog(level >= Log.INFO, level, msg, t);
    }

    /**
     * Turns on the file log: <external files>/pushlog/pushagent.log, rotated past 1 MB, at most
     * 3 files.
     */
    public void b() {
        setContext(PushApplication.getContext());
        LogConfig config = new LogConfig("hwpush");
        // 1024 * 1024 = 1048576 bytes per file before rotation.
        config.setMaxFileSize(1024 * 1024);
        config.setMaxFileCount((short) 3);
        config.setFileNamePrefix("pushagent");
        config.setFolderName("pushlog");
        config.setAutoFlush(true);
        setFileLogging(true, config);
    }
}
