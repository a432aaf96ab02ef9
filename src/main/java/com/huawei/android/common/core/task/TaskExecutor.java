package com.huawei.android.common.core.task;

import com.huawei.android.pushagent.utils.common.PushLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The agent's two background queues, one thread each, so tasks of a queue run one at a time in
 * order: a general one and one for disk and network work. The returned Future lets a caller wait;
 * a task that throws is logged and the queue goes on.
 */
public final class TaskExecutor {
    private static final ExecutorService GENERAL = newQueue("general-task");
    private static final ExecutorService IO = newQueue("io-task");

    private TaskExecutor() {
    }

    private static ExecutorService newQueue(String name) {
        // Daemon threads, so an idle queue never keeps the process from ending.
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                PushLog.logErrorWithCause("task failed", e);
                // Rethrown so the Future reports the failure. submit catches it, so the queue
                // thread lives on.
                throw e;
            }
        };
    }

    public static Future<?> runTask(Runnable task) {
        return GENERAL.submit(logged(task));
    }

    public static Future<?> runIoTask(Runnable task) {
        return IO.submit(logged(task));
    }

    /**
     * Aliases: suiSubmit uses the general queue; execute and executeAsync use the IO queue.
     */
    public static Future<?> suiSubmit(Runnable task) { return runTask(task); }

    public static Future<?> execute(Runnable task) { return runIoTask(task); }

    public static Future<?> executeAsync(Runnable task) { return runIoTask(task); }
}
