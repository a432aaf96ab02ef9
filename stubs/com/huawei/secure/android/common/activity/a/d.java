// Stand-in for the secure SDK's crash-handler base (com.huawei.secure.android.common.activity):
// an uncaught-exception handler that keeps the default handler present when it was made, calls
// a(Thread, Throwable), then hands the exception on to that previous handler (or prints it, as the
// JVM does, when there was none).
package com.huawei.secure.android.common.activity.a;

public abstract class d implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    protected abstract void a(Thread thread, Throwable th);

    protected abstract void a(Throwable th);

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        try {
            a(thread, th);
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, th);
            } else {
                // What the JVM prints when no default handler is set.
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                th.printStackTrace(System.err);
            }
        }
    }
}
