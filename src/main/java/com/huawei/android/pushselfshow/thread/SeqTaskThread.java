/*
 * Runs a single looper thread that executes posted runnables one at a time, ordered by due time.
 * run must have started and published its Handler before postDelayed can queue work; until then
 * postDelayed returns false. ScopeGuard is acquired around each post and released in postDelayed's
 * finally, by the idle callback and when the thread exits.
 */
package com.huawei.android.pushselfshow.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.util.ScopeGuard;

public class SeqTaskThread extends Thread implements MessageQueue.IdleHandler {
    private static Handler handler = null;

    public SeqTaskThread() {
        super("AsyncSeqTask");
    }

    private static void setHandler(Handler handler) {
        SeqTaskThread.handler = handler;
    }

    public static boolean postDelayed(Runnable runnable, long millis) {
        if (handler == null) {
            PushLog.debug("AsyncSeqTask: the handler is null");
            return false;
        }
        try {
            ScopeGuard.acquire();
            // Handler.postDelayed returns false when the looper is quitting, so that case is
            // logged as a warning.
            if (handler.postDelayed(runnable, millis)) {
                return true;
            }
            PushLog.warn("postDelayed runnable error");
            return false;
        } catch (Exception e) {
            PushLog.error("AsyncSeqTask run error", e);
            return false;
        } finally {
            ScopeGuard.release();
        }
    }

    @Override
    public boolean queueIdle() {
        ScopeGuard.release();
        // Returning true keeps this idle handler registered, so release runs each time the queue
        // goes idle.
        return true;
    }

    @Override
    public void run() {
        try {
            Looper.prepare();
            setHandler(new Handler());
            Looper.myQueue().addIdleHandler(this);
            Looper.loop();
            PushLog.info("AsyncSeqTask thread exit!");
        } catch (Throwable e) {
            PushLog.error("AsyncSeqTask exception", e);
        } finally {
            ScopeGuard.release();
        }
    }
}
